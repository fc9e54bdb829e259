package jp.obtenor.app.cocoppa.post;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Background task that creates an icon post from the captured fields. The url argument goes only
 * to ApiTask, never to createIcon.
 */
public class SimplePostTask extends ApiTask {
    private String category;
    private String title;
    private String comment;
    private String author;
    private String sourceUrl;
    private int colorType;
    private List<String> tagList;

    public SimplePostTask(Context context, String url, String category, int colorType, String title, String comment, String author, String sourceUrl, List<String> tagList,
                          ApiCallback callback) {
        super(context, callback, url, true);
        this.category = category;
        this.colorType = colorType;
        this.title = title;
        this.comment = comment;
        this.author = author;
        this.sourceUrl = sourceUrl;
        this.tagList = tagList;
    }

    @Override
    protected String doInBackground(Void... params) {

        // colorType comes before title here, as in this constructor. PostTask takes title first.
        return ApiClient2.createIcon(category, colorType, title, comment, author, sourceUrl, tagList);
    }
}
