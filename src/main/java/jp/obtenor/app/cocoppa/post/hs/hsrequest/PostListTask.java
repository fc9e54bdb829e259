package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.editHs with the values captured at construction.
 */
public class PostListTask extends ApiTask {

    private String name;

    private String title;

    private int page;

    private int pageSize;

    private String author;

    private String category;

    private String color;

    private String sortOrder;

    private String language;

    private String description;

    private List<String> tags;

    /**
     * The constructor takes color before category, but editHs receives category after color;
     * callers must follow the parameter order, not the field order.
     */
    public PostListTask(Context context, String tag, String name, String title, int page, int pageSize, String author, String color, String category, String sortOrder, String language, String description, List<String> tags, ApiCallback callback) {
        super(context, callback, tag, false);
        this.name = name;
        this.title = title;
        this.page = page;
        this.pageSize = pageSize;
        this.author = author;
        this.color = color;
        this.category = category;
        this.sortOrder = sortOrder;
        this.language = language;
        this.description = description;
        this.tags = tags;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Argument order must match editHs exactly, since most arguments are plain Strings and a
        // swap still compiles.
        return ApiClient2.editHs(name, title, page, pageSize, author, color,
                category, sortOrder, language, description, tags);
    }
}
