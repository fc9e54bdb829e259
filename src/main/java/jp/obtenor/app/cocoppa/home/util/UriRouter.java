/*
 * Turns a link into an activity launch. For type app, it matches keywords in the link to open a
 * store list, the help screen or an in-app web view; any other type goes to the system ACTION_VIEW
 * handler. openUri reports whether startActivity succeeded.
 */
package jp.obtenor.app.cocoppa.home.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.preferences.activity.HelpActivity;
import jp.obtenor.app.cocoppa.home.themestore.WebViewActivity;
import jp.obtenor.app.cocoppa.home.themestore.search.StoreListActivity;

public class UriRouter {

    public static Intent createIntentForUri(Activity context, String uri) {
        DebugLog.debug("UriUtil", uri);

        Intent intent;

        // Checks use contains and run in this order, so a link holding several keywords takes the
        // first matching branch.
        if (uri.contains("feature")) {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("item_type", "theme");
            intent = StoreListActivity.newFeatureIntent(context, extras, parseThemeId(uri));
        } else if (uri.contains("unlockable")) {
            intent = StoreListActivity.newThemeIntent(context);
        } else if (uri.contains("widget_list")) {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("item_type", "widget");
            extras.put("widget_category_name", parseWidgetCategory(uri));
            intent = StoreListActivity.newIntent(context, extras);
        } else if (uri.contains("setting_other")) {
            intent = new Intent(context, HelpActivity.class);
        } else if (context instanceof WebViewActivity) {
            intent = null;
        } else {
            intent = WebViewActivity.createIntent(context, uri);
        }

        return intent;
    }

    public static boolean openUri(Activity context, String type, String uri) {
        try {
            if (type.equals("app")) {
                Intent intent = createIntentForUri(context, uri);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            DebugLog.error("error", "error", e);
        }

        return false;
    }

    public static long parseThemeId(String uri) {
        try {
            // Takes everything after the first "id="; for example, "feature?id=123" gives 123,
            // while a missing marker or a non-numeric tail gives 0.
            String themeIdStr = uri.split("id=")[1];
            return Long.valueOf(themeIdStr);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String parseWidgetCategory(String uri) {
        try {
            // For example, "widget_list?ca=clock" gives clock; without "ca=" the empty string is
            // returned.
            return uri.split("ca=")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
