/*
 * Parses one folder's header, a page number, a count and a list of FolderItems from one JSON
 * object.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FolderSearch {
    public Folder folder;
    public int page;
    public int count;
    public ArrayList<FolderItem> list;

    /**
     * Differs from FolderList.Folder: it carries is_open in place of count and items.
     */
    public static class Folder {
        public long id;
        public String name;
        @SerializedName("is_open")
        public int isOpen;
    }

    public static class FolderItem {
        public long id;
        @SerializedName("kisekae_id")
        public long kisekaeId;
        public String image;
        @SerializedName("image_full")
        public String imageFull;
        /**
         * The material key is read into type.
         */
        @SerializedName("material")
        public String type;
        @SerializedName("kisekae_flg")
        public int kisekaeFlg;
    }
}
