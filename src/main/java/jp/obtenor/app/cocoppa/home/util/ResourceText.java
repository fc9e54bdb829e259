package jp.obtenor.app.cocoppa.home.util;

import android.content.Context;

/**
 * Message texts that may name a string resource: the resource's text when the app has a string
 * of that name, the text itself otherwise.
 */
public class ResourceText {

    public static String getText(Context context, String message) {
        if (message == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(message, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : message;
    }
}
