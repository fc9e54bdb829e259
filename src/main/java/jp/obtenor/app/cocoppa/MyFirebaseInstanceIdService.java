/*
 * Stores each refreshed Firebase token as the registration ID, then runs a ListTask on the main
 * thread; the two callbacks only log its result.
 */
package jp.obtenor.app.cocoppa;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.request.ListTask;
import jp.obtenor.app.cocoppa.util.Logger;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService implements ApiTask.ApiCallback {

    public MyFirebaseInstanceIdService() {
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.logError("onTokenRefresh", refreshedToken);
        // getToken returns null while no token is available, and that null is stored as is.
        UserPrefs.setRegistrationId(refreshedToken);

        ListTask registration = new ListTask(getBaseContext(), "", MyFirebaseInstanceIdService.this);
        // Posting to the main looper runs execute on the main thread rather than on the thread
        // that called onTokenRefresh.
        new Handler(Looper.getMainLooper()).post(() -> registration.execute());
    }

    @Override
    public void postSuccessExecute(String jsonStr, String apiUrl) {
        Logger.logError(jsonStr);
    }

    @Override
    public void postFailedExcute(String jsonStr, String apiUrl, int statusCode) {
        Logger.logWarning(jsonStr);
    }
}
