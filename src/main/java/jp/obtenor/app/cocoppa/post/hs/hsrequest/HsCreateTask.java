/*
 * Creates a homescreen in the background by passing the values given to the constructor to
 * ApiClient2.createHs and returning its String response as the task result. The constructor only
 * stores its arguments, so nothing is sent until doInBackground runs.
 */
package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class HsCreateTask extends ApiTask {

    private String name;

    private int open;

    private int draft;

    private String description;

    private String iconIds;

    private String wpId;

    private String category;

    private String colorId;

    private String tags;

    /**
     * The caller's list is kept, not copied, so changes made to it before doInBackground runs
     * become part of the request.
     */
    private List<String> thumbnails;

    public HsCreateTask(Context context, String tag, String name, int open, int draft, String description, String iconIds, String wpId, String category, String colorId, String tags, List<String> thumbnails, ApiCallback callback) {
        // Passes false as the fourth ApiTask argument, where HsDeleteTask passes true.
        super(context, callback, tag, false);
        this.name = name;
        this.open = open;
        this.draft = draft;
        this.description = description;
        this.iconIds = iconIds;
        this.wpId = wpId;
        this.category = category;
        this.colorId = colorId;
        this.tags = tags;
        this.thumbnails = thumbnails;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Argument order must match createHs, with description and iconIds ahead of wpId and category.
        return ApiClient2.createHs(name, open, draft, description, iconIds, wpId, category,
                colorId, tags, thumbnails);
    }
}
