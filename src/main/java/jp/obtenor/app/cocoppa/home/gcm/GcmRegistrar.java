package jp.obtenor.app.cocoppa.home.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiCallback;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;

/**
 * Registers this device with GCM and reports each new registration ID to the store API once.
 */
public class GcmRegistrar {

    final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    final static String LOG_TAG = "CCPL GCM CHECK";

    /**
     * Registers the device with GCM when Google Play Services is available
     * and no registration ID is known yet.
     */
    public static void checkAndRegister(Activity activity) {

        // Check device for Play Services APK.
        if (checkPlayServices(activity)) {

            // Check whether app version is changed.
            String registrationId = verifyAppVersion(activity);
            if (registrationId.isEmpty()) {

                // Register device in the background.
                registerInBackground(activity);
            }
        } else {

            DebugLog.debug(LOG_TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices(Activity activity) {

        boolean result = true;
        // 9000 is the request code the error dialog reports back to the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000).show();
            } else {
                DebugLog.debug(LOG_TAG, "This device is not supported.");
            }
            // This returns false whenever Play Services is not ready, even if the dialog lets the
            // user fix it; a later call checks again.
            result = false;
        }

        return result;
    }

    private static String verifyAppVersion(Context context) {

        PackageInfo packageInfo;
        try {

            // Flag 0 asks for no extra package details. A missing own package is rethrown as an
            // unchecked exception.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
        int registeredVersion = ThemerPrefs.getGcmAppVersion();
        if (registeredVersion != packageInfo.versionCode) {
            return "";
        }
        return ThemerPrefs.getLastPostedRegistrationId();
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's preferences.
     */
    private static void registerInBackground(final Activity activity) {

        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                // gcm.register blocks on the network, so it runs off the main thread.
                return registerWithGcm();
            }

            @Override
            protected void onPostExecute(String registrationId) {

                if (TextUtils.isEmpty(registrationId)) {
                    return;
                }
                onRegistrationResult(registrationId);
            }

            protected String registerWithGcm(Void... args) {

                String registrationId = "";
                // On IOException, "" is returned and nothing is stored; onPostExecute still runs
                // with "".
                try {

                    registrationId = gcm.register(SENDER_ID);
                    if (!TextUtils.isEmpty(registrationId)) {

                        ThemerPrefs.setGcmRegistrationId(registrationId);
                    }
                } catch (IOException ex) {
                }

                return registrationId;
            }

            protected void onRegistrationResult(final String registrationId) {

                // compareTo needs a non-null last-posted ID. The ID is marked as posted only on
                // success, so a failed call is retried on a later run.
                if (ThemerPrefs.getLastPostedRegistrationId().compareTo(registrationId) != 0) {

                    StoreApi.getInstance().fetchTerminal(new ApiCallback() {

                        @Override
                        public void onSuccess(Object object) {

                            // Persist the regID - no need to register again.
                            DebugLog.debug(LOG_TAG, "Device registered");
                            ThemerPrefs.setLastPostedRegistrationId(registrationId);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                        }
                    });
                } else {

                    DebugLog.debug(LOG_TAG, "Device already registered");
                }
            }

        }.execute(null, null, null);
    }
}
