/*
 * Holds one SNS setting as three strings, read from keys spelled the same as the fields.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class SnsSetting {

    public String snsName;
    public String accountType;
    public String isOpen;
}
