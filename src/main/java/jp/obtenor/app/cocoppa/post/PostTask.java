package jp.obtenor.app.cocoppa.post;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Background task that sends a wallpaper edit. Every field is captured at construction and passed,
 * in constructor order, to ApiClient2.editWp.
 */
public class PostTask extends ApiTask {
    private String category;
    private String title;
    private String sourceUrl;
    private int colorType;
    private List<String> tagList;
    private List<String> imageList;
    private String comment;
    private String author;
    private String extra;

    public PostTask(Context context, String url, String category, String title, int colorType, String comment, String author, String sourceUrl, String extra, List<String> tagList,
                    List<String> imageList, ApiCallback callback) {
        super(context, callback, url, true);
        this.category = category;
        this.title = title;
        this.colorType = colorType;
        this.comment = comment;
        this.author = author;
        this.sourceUrl = sourceUrl;
        this.extra = extra;
        this.tagList = tagList;
        this.imageList = imageList;
    }

    @Override
    protected String doInBackground(Void... params) {

        // The url constructor argument goes only to ApiTask. This call does not receive it.
        return ApiClient2.editWp(category, title, colorType, comment, author, sourceUrl, extra, tagList, imageList);
    }

}
