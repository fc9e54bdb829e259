/*
 * Service whose handler, for each intent, calls ISAIUtil.setIsISAI and then clearAllIson, and
 * finally broadcasts the home force-reload action; the intent's contents are ignored.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.app.IntentService;
import android.content.Intent;

import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;

public class ClearIconService extends IntentService {

    public ClearIconService(final String name) {
        super(name);
    }

    /**
     * The no-argument constructor is the one Android uses when it creates the service.
     */
    public ClearIconService() {
        super("ClearIconService");
    }

    @Override
    protected void onHandleIntent(final Intent arg0) {

        ISAIUtil.setIsISAI();

        ISAIUtil.clearAllIson();

        // FORCERELOAD
        Intent intent = new Intent("com.lge.launcher2.FORCERELOAD_HOME");
        getBaseContext().sendBroadcast(intent);

    }

}
