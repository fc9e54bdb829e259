/*
 * Gson wrapper whose list field holds the CocoPPaMaterial entries of one response.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import java.util.List;

@SuppressWarnings("unused")
public class CocoPPaMaterialList {
    public List<CocoPPaMaterial> list;
}
