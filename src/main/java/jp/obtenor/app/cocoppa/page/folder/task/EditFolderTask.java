/*
 * Updates an existing folder: the constructor stores the folder id, new name and open flag, and
 * doInBackground passes them to ApiClient2.editFolder, returning its string as the task result.
 */
package jp.obtenor.app.cocoppa.page.folder.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class EditFolderTask extends ApiTask {
    private String mName;
    private Boolean mIsOpen;
    private long mFolderId;

    public EditFolderTask(Context context, long folderId, String name, Boolean isOpen, ApiCallback callback, boolean isLoading) {
        super(context, callback, "Folder/Edit", isLoading);

        mName = name;
        mIsOpen = isOpen;
        mFolderId = folderId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.editFolder(mFolderId, mName, mIsOpen);
    }
}
