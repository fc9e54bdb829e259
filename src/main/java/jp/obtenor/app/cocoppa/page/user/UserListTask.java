/*
 * Wraps one ApiClient2.searchUsers call as an ApiTask. The constructors fix the search type, user,
 * page and material, and setKeyword can add a keyword afterwards. doInBackground sends all six
 * values, with limit always 30.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches one page of users for a search type and user. Each request asks for 30 entries.
 */
public class UserListTask extends ApiTask{

    private String searchType;
    private long userId;
    private int limit;
    private String material;
    /**
     * Starts empty, so a task never given setKeyword sends "" as the keyword.
     */
    private String keyword = "";
    private int page;

    public UserListTask(Context context, String savePath, String searchType, long userId, int page, String material, boolean isShowProgressDialog, ApiCallback callback){
        super(context, callback, savePath, isShowProgressDialog);
        this.searchType = searchType;
        this.userId = userId;
        this.page = page;
        this.limit = 30;
        this.material = material;
    }
    /**
     * With no material given, "" is passed as material.
     */
    public UserListTask(Context context, String savePath, String searchType, long userId, int page, boolean isShowProgressDialog, ApiCallback callback){
        this(context, savePath, searchType, userId, page, "", isShowProgressDialog, callback);
    }

    /**
     * Returns this so it can be chained after the constructor; call it before the task runs,
     * because doInBackground reads the field at that point.
     */
    public UserListTask setKeyword(String keyword){
        this.keyword = keyword;
        return this;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.searchUsers(searchType, userId, page, limit, material, keyword);
    }

}
