/*
 * Creates an icon posting by passing the stored form fields to ApiClient2.createIcon on the
 * background thread and returning its string result. Unlike CreateWallpaperTask, it passes true as
 * the last base-class argument, shows no dialog of its own and makes no connection here.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class IconCreateTask extends ApiTask {
    private String name;
    private String description;
    private String categoryId;
    private String colorId;
    private String tag;
    private int isOpen;
    private List<String> files;

    public IconCreateTask(Context context, String url, String name, int isOpen, String description, String categoryId, String colorId, String tag, List<String> files,
                          ApiCallback callback) {
        super(context, callback, url, true);
        this.name = name;
        this.isOpen = isOpen;
        this.description = description;
        this.categoryId = categoryId;
        this.colorId = colorId;
        this.tag = tag;
        this.files = files;
    }

    /**
     * Each field is set once by the constructor and only read here.
     */
    @Override
    protected String doInBackground(Void... params) {

        // isOpen comes before description here, as in this constructor. WallpaperEditTask takes wpId first.
        return ApiClient2.createIcon(name, isOpen, description, categoryId, colorId, tag, files);
    }
}
