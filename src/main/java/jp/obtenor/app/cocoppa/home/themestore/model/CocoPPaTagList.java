/*
 * Gson wrapper for a list of tags, each with an id, a name and a trend value.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import java.util.List;

@SuppressWarnings("unused")
public class CocoPPaTagList {

    public List<Tag> list;

    public class Tag {
        public long id;
        public String name;
        public int trend;
    }
}
