/*
 * Parses a count and a list of HotUser entries by field name.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.List;

public class HotUserList {
    public int count;
    public List<HotUser> list;
}
