/*
 * Receives the install-referrer broadcast, pulls utm_source, utm_campaign and utm_content from the
 * referrer string, and saves any it finds through ThemerPrefs before forwarding the same intent to
 * the Google Analytics CampaignTrackingReceiver. Parsing first assumes plain "&" and "="
 * separators. Only when that throws does it retry with the URL-encoded forms "%26" and "%3D". The
 * saving step sits in a finally block, so values found before a failure are still stored, and the
 * forward happens whether or not parsing worked.
 */
package jp.obtenor.app.cocoppa.home.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.DebugLog;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //tracking. for google analytics
        String referrer = intent.getStringExtra("referrer");
        DebugLog.debug("InstallReferrerReceiver", "referrer:"+referrer);
        // Each value starts empty and is saved only if parsing fills it in.
        String source = "";
        String campaign = "";
        String content = "";

        try {
            // Each piece is matched by prefix and its value is taken as the text after the first
            // "=". For "utm_source=abc&utm_campaign=spring", source is "abc" and campaign is
            // "spring".
            String[] rr = referrer.split("&", 0);
            for (int i=0; i<rr.length; i++){
                if (rr[i].startsWith("utm_source")) {
                    String[] t = rr[i].split("=", 0);
                    source = t[1];

                    DebugLog.debug("", "[referrer get param]"+t[0]+" : "+source);
                }
                if (rr[i].startsWith("utm_campaign")) {
                    String[] t = rr[i].split("=", 0);
                    campaign = t[1];
                    DebugLog.debug("", "[referrer get param]"+t[0]+" : "+campaign);
                }
                if (rr[i].startsWith("utm_content")) {
                    String[] t = rr[i].split("=");
                    content = t[1];
                    DebugLog.debug("", "[referrer get param]"+t[0]+" : "+content);
                }
            }
        } catch (Exception e){
            // Reached when the first pass throws. A null referrer throws here too, and again
            // below. For an encoded referrer such as "utm_source%3Dabc%26utm_campaign%3Dx", the
            // whole string is one piece with no "=", so t[1] throws. Splitting on the encoded
            // separators then yields "abc" and "x".
            try {
                DebugLog.debug("", "cannot do split() with [&]. retry with [%26]");
                String[] rr = referrer.split("%26", 0);
                for (int i=0; i<rr.length; i++){
                    if (rr[i].startsWith("utm_source")) {
                        String[] t = rr[i].split("%3D", 0);
                        source = t[1];

                        DebugLog.debug("", "[referrer get param]"+t[0]+" : "+source);
                    }
                    if (rr[i].startsWith("utm_campaign")) {
                        String[] t = rr[i].split("%3D", 0);
                        campaign = t[1];
                        DebugLog.debug("", "[referrer get param]"+t[0]+" : "+campaign);
                    }
                    if (rr[i].startsWith("utm_content")) {
                        String[] t = rr[i].split("%3D", 0);
                        content = t[1];
                        DebugLog.debug("", "[referrer get param]"+t[0]+" : "+content);
                    }
                }
            } catch (Exception ex) {
                DebugLog.debug("", "cannot get referrer data...");
            }
        } finally {
            // Runs after either pass, even a failed one, and writes only the non-empty values, so
            // earlier saved values are not blanked.
            if (!TextUtils.isEmpty(source)) {
                ThemerPrefs.setReferrer(source);
            }
            if (!TextUtils.isEmpty(campaign)) {
                ThemerPrefs.setSubReferrer(campaign);
            }
            if (!TextUtils.isEmpty(content)) {
                ThemerPrefs.setContentReferrer(content);
            }
        }

        // The intent is forwarded unchanged, so Google Analytics gets the referrer whatever the
        // parsing outcome.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }

}
