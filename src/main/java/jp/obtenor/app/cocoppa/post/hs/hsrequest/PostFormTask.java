package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.createHs with the values captured at construction; the returned string is the
 * task result.
 */
public class PostFormTask extends ApiTask {

    private String name;

    private int page;

    private int pageSize;

    private String keyword;

    private String category;

    private String author;

    private String color;

    private String sortOrder;

    private String language;

    private List<String> tags;

    public PostFormTask(Context context, String tag, String name, int page, int pageSize, String keyword, String category, String author, String color, String sortOrder, String language, List<String> tags, ApiCallback callback) {
        // Passes false as the fourth ApiTask argument, where StringFetchTask passes true.
        super(context, callback, tag, false);
        this.name = name;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
        this.category = category;
        this.author = author;
        this.color = color;
        this.sortOrder = sortOrder;
        this.language = language;
        this.tags = tags;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Argument order must match createHs, with keyword and category ahead of author and color.
        return ApiClient2.createHs(name, page, pageSize, keyword, category, author, color,
                sortOrder, language, tags);
    }
}
