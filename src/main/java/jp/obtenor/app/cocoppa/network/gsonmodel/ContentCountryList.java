/*
 * Gson model wrapping the list of ContentCountry entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.List;

public class ContentCountryList {

    /** 国・地域一覧 */
    public List<ContentCountry> list;
}
