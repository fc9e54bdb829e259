/*
 * Sends a folder-creation request through ApiClient2.createFolder with the name and open flag
 * captured at construction, and returns the string that call gives back as the task result.
 */
package jp.obtenor.app.cocoppa.page.folder.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class CreateFolderTask extends ApiTask {
    private String mName;
    private Boolean mIsOpen;

    public CreateFolderTask(Context context, String name, Boolean isOpen, ApiCallback callback, boolean isLoading) {
        super(context, callback, "Folder/Create", isLoading);

        mName = name;
        mIsOpen = isOpen;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.createFolder(mName, mIsOpen);
    }
}
