package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the old GCM client's registrar (not served): keeps the registration id that the
 * registration intent brought, in the app's preferences.
 */
public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY = "regId";

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, regId).commit();
    }
}
