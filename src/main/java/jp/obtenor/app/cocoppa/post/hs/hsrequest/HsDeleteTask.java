package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Deletes a homescreen by hsId; the hsId is the only input sent.
 */
public class HsDeleteTask extends ApiTask {

    private String hsId;

    public HsDeleteTask(Context context, String tag, String hsId, ApiCallback callback) {
        // Unlike the create and edit tasks, passes true as the fourth ApiTask argument.
        super(context, callback, tag, true);
        this.hsId = hsId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.deleteHs(hsId);
    }
}
