/*
 * Records a preference flag named by the intent's "key_pf" extra and, for most keys, posts a
 * notification that opens MainTopActivity. The work runs on the IntentService worker thread, so
 * the synchronous commit() calls do not block the UI. Keys "pfkey_is_notify_1" and
 * "pfkey_is_notify_2" only write the flag when their NotifyPrefs check is set; any other non-empty
 * key writes the flag and then builds the notification. For "pfkey_is_notify_campaign" the tap
 * target becomes a click URL chosen from a serialized list by the stored launch-popup count. Each
 * notification is posted with id 1, so a new one replaces the one still showing.
 */
package jp.obtenor.app.cocoppa.notify;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.obtenor.app.ccpldataprovider.R;
import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.PopMultiSearch;
import jp.obtenor.app.cocoppa.util.Logger;

public class NotifyService extends IntentService {

    public NotifyService(String name) {
        super(name);
    }

    /**
     * Android creates services through a public no-argument constructor, so this one passes a
     * fixed worker-thread name to IntentService.
     */
    public NotifyService() {
        super("NotifyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logError(intent.getStringExtra("key_pf"));
        String keyPf = intent.getStringExtra("key_pf");
        // A missing or empty key does nothing at all: no flag is written and no notification is
        // posted.
        if(!TextUtils.isEmpty(keyPf)){
            // When the matching NotifyPrefs check holds, only the flag is written and the method
            // ends without a notification; otherwise control falls through to the final branch.
            if(keyPf.equals("pfkey_is_notify_1") && NotifyPrefs.isNotify1Flagged()) {
                MyApplication.getPrefs().edit().putBoolean(intent.getStringExtra("key_pf"),true).commit();
            }else if(keyPf.equals("pfkey_is_notify_2") && NotifyPrefs.isNotify2Flagged()) {
                MyApplication.getPrefs().edit().putBoolean(intent.getStringExtra("key_pf"),true).commit();
            }else {
//                SharedPreferences へbooleanを記憶
                MyApplication.getPrefs().edit().putBoolean(intent.getStringExtra("key_pf"),true).commit();

                // With no data set, tapping the notification simply opens MainTopActivity; only
                // the campaign branch adds a URI.
                Intent intent_next = new Intent(this, MainTopActivity.class);
                if(keyPf.equals("pfkey_is_notify_campaign")){
                    ArrayList<PopMultiSearch.PopUp.ContinueContent> continueContents
                            = (ArrayList<PopMultiSearch.PopUp.ContinueContent>)
                            intent.getSerializableExtra("key_continuecontents");
                    // The count is 1-based: count N selects element N-1. With 3 elements, counts 1
                    // to 3 post, and counts 0 or 4 and above return silently after the preference
                    // was already written.
                    int count = AppPrefs.getContinueLaunchPopupCount();
                    if(count > 0 && count <= continueContents.size()){
                        intent_next.setData(Uri.parse(continueContents.get(count - 1 ).clickUrl));
                    }else {
                        return;
                    }
                }
                // Request code 0 with no flags means that if a matching PendingIntent (same
                // component and data) already exists, that one is returned unchanged.
                PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent_next,0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentIntent(pendingIntent);
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(intent.getStringExtra("key_text"));
                // Devices below Lollipop get one small-icon drawable and Lollipop or later get
                // another; the same choice is written again into notification.icon after build().
                builder.setSmallIcon(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT ? R.drawable.gcmintent_service_2 : R.drawable.gcmintent_service_3);
                // Auto-cancel removes the notification from the shade once the user taps it.
                builder.setAutoCancel(true);
//            NotificationManagerクラスからインスタンスを取得
                NotificationManager manager = (NotificationManager) MyApplication.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
//            通知を作成
                Notification notification = builder.build();

                //通知アイコンを指定
                notification.icon = Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT ? R.drawable.gcmintent_service_2 : R.drawable.gcmintent_service_3;
//            通知の表示
                manager.notify(1, notification);

            }

        }


    }
}
