/*
 * Deletes one folder by passing the id stored at construction to ApiClient2.deleteFolder in
 * doInBackground; the string that call returns becomes the task result.
 */
package jp.obtenor.app.cocoppa.page.folder.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class DeleteFolderTask extends ApiTask {
    private long mFolderId;

    public DeleteFolderTask(Context context, long folderId, ApiCallback callback, boolean isLoading) {
        super(context, callback, "Folder/Delete", isLoading);

        mFolderId = folderId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.deleteFolder(mFolderId);
    }
}
