/*
 * Opens the Google Translate web page for a piece of text in a browser, translating from an
 * auto-detected source language into the device's current UI language.
 */
package jp.obtenor.app.cocoppa.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TranslateHelper {

    public static void translate(Context context, String rawText) {

        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Java's Locale reports Indonesian with the legacy code "in", which is mapped to "id"
        // here; every Chinese locale is mapped to "zh-TW".
        if ("in".equals(language)) {
            language = "id";
        } else if ("zh".equals(language)) {
            language = "zh-TW";
        }
        String encodedText = Uri.encode(rawText);
        // The encoded text is placed both in the q query parameter and in the fragment after the
        // auto/target-language path.
        Uri uri = Uri.parse("http://translate.google.com?q=" + encodedText + " #auto/"
                + language +"/" + encodedText);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
