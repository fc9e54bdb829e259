package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Deletes by name; the name is the only input sent.
 */
public class StringFetchTask extends ApiTask {

    private String name;

    public StringFetchTask(Context context, String tag, String name, ApiCallback callback) {
        // Unlike the create and edit tasks, passes true as the fourth ApiTask argument.
        super(context, callback, tag, true);
        this.name = name;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.deleteHs(name);
    }
}
