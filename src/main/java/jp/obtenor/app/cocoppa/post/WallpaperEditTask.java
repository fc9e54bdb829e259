/*
 * Sends an edit of an existing wallpaper, identified by wpId, through ApiClient2.editWp on the
 * background thread and returns its string result. Beside the fields used for creation it carries
 * files and imgDeletes. Like IconCreateTask it passes true as the last base-class argument and
 * shows no dialog of its own.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class WallpaperEditTask extends ApiTask {
    private String wpId;
    private String name;
    private String colorId;
    private int isOpen;
    private List<String> files;
    private List<String> imgDeletes;
    private String description;
    private String categoryId;
    private String tag;

    public WallpaperEditTask(Context context, String url, String wpId, String name, int isOpen, String description, String categoryId, String colorId, String tag, List<String> files,
                    List<String> imgDeletes, ApiCallback callback) {
        super(context, callback, url, true);
        this.wpId = wpId;
        this.name = name;
        this.isOpen = isOpen;
        this.description = description;
        this.categoryId = categoryId;
        this.colorId = colorId;
        this.tag = tag;
        this.files = files;
        this.imgDeletes = imgDeletes;
    }

    @Override
    protected String doInBackground(Void... params) {

        // Arguments go in constructor order: wpId first, then name, with isOpen before
        // description.
        return ApiClient2.editWp(wpId, name, isOpen, description, categoryId, colorId, tag, files, imgDeletes);
    }

}
