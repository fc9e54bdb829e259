/*
 * Serializable record of a recommended page with an id, a name and an image, held by
 * CocoPPaHsDetail.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class PageRecommend implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String image;
}
