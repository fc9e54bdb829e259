/*
 * Parses a list of folders, each with its own list of FolderItems.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FolderList {

    @SerializedName("list")
    public ArrayList<Folder> lists;

    public static class Folder {
        public long id;
        public String name;
        public long count;
        /**
         * A boxed Boolean that starts at false; Gson changes it only when the JSON holds an
         * isEditable key.
         */
        public Boolean isEditable = false;

        @SerializedName("list")
        public ArrayList<FolderItem> items;
    }

    public static class FolderItem {
        public long id;
        public String image;
        @SerializedName("material")
        public String type;
    }
}
