/*
 * Sends an edit of an existing homescreen, chosen by hsId, in the background through
 * ApiClient2.editHs and returns its String response as the task result. The constructor only
 * stores its arguments. doInBackground sends hsId first, then the same values in the same order as
 * HsCreateTask's createHs call.
 */
package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class HsEditTask extends ApiTask {

    private String hsId;

    private String name;

    private int open;

    private int draft;

    private String description;

    private String wpId;

    private String iconIds;

    private String category;

    private String colorId;

    private String tags;

    private List<String> thumbnails;

    /**
     * The constructor takes iconIds before wpId, and editHs receives wpId after iconIds;
     * callers must follow the parameter order, not the field order.
     */
    public HsEditTask(Context context, String tag, String hsId, String name, int open, int draft, String description, String iconIds, String wpId, String category, String colorId, String tags, List<String> thumbnails, ApiCallback callback) {
        super(context, callback, tag, false);
        this.hsId = hsId;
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
        // The thumbnails list is read when this runs, not when the task was built, because the
        // constructor keeps the caller's list rather than a copy.
        return ApiClient2.editHs(hsId, name, open, draft, description, iconIds,
                wpId, category, colorId, tags, thumbnails);
    }
}
