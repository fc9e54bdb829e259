/*
 * Parses one icon's id, is_open flag, url, scope and status, and the result can be written with
 * Java serialization.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HsIcons implements Serializable{

    private static final long serialVersionUID = 1L;
    public int id;
    @SerializedName("is_open")
    public int isOpen;
    public String url;
    public String scope;
    public int status;

}
