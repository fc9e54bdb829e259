/*
 * Sends a point purchase request through ApiClient2 with five strings captured at construction,
 * passed in the order name, type, category, sort, keyword.
 */
package jp.obtenor.app.cocoppa.store.info.tasks;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * 検索の情報取得タスク
 * 
 */
public class SearchInfoTask extends ApiTask {

    private String name;
    private String type;
    private String category;
    private String sort;
    /**
     * The empty default never survives: the constructor always overwrites it, even with null.
     */
    private String keyword = "";

    public SearchInfoTask(Context context, ApiCallback callback, boolean showDialog, String message, String name,
            String type, String category, String sort, String keyword) {
        super(context, callback, message, showDialog);
        this.name = name;
        this.type = type;
        this.category = category;
        this.sort = sort;
        this.keyword = keyword;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The five values go out in the order they were stored, with no null or empty checks here.
        return ApiClient2.purchasePoints(
                this.name, this.type, this.category, this.sort, this.keyword);
    }
}
