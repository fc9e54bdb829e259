/*
 * Runs a folder search through ApiClient2.searchFolder using a user id and an optional target
 * type; the caller also chooses the API name the task is created with.
 */
package jp.obtenor.app.cocoppa.page.folder.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class SearchFolderTask extends ApiTask {
    private long mUserId;
    private String mTargetType;

    public SearchFolderTask(Context context, ApiCallback callback, boolean isLoading, String apiName) {
        // Delegates with -1 as the user id, so searchFolder receives -1 and a null target type.
        this(context, -1, callback, isLoading, apiName);
    }

    /**
     * mTargetType is left null by this constructor.
     */
    public SearchFolderTask(Context context, long userId, ApiCallback callback, boolean isLoading, String apiName) {
        super(context, callback, apiName, isLoading);

        mUserId = userId;
    }

    public SearchFolderTask(Context context, long userId, String targetType, ApiCallback callback, boolean isLoading, String apiName) {
        super(context, callback, apiName, isLoading);

        mTargetType = targetType;
        mUserId = userId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.searchFolder(mUserId, mTargetType);
    }
}
