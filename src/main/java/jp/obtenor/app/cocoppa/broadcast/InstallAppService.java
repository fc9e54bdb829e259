package jp.obtenor.app.cocoppa.broadcast;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;

public class InstallAppService extends IntentService {

    public InstallAppService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this public no-argument constructor.
     */
    public InstallAppService() {
        super("InstallAppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String packageName = intent.getStringExtra("key_packageName");
        final PackageManager pm = this.getPackageManager();
        Bitmap bitmap;
        String appName;
        // Any exception here ends the intent without a notification, such as an unknown package or
        // an icon that is not a BitmapDrawable (ClassCastException).
        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)pm.getApplicationIcon(packageName);
            bitmap = bitmapDrawable.getBitmap();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            appName = (String) ai.loadLabel(pm);
            if (bitmap == null || appName == null) return;
        } catch (Exception e) {
            return;
        }
        AppPrefs.trackEventWithLabel("install_app", "show_notification", packageName);
        Intent i = new Intent(this, MainTopActivity.class);
        // MainTopActivity receives the package name as the "name" query parameter of the deep
        // link.
        i.setData(Uri.parse("cocoppa://cocoppa/package?name=" + packageName));
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

        final Notification.Builder notifyBuilder = new Notification.Builder(this);
        notifyBuilder.setWhen(System.currentTimeMillis());
        notifyBuilder.setContentIntent(pi);
        notifyBuilder.setContentTitle(getString(R.string.install_notification_title));
        notifyBuilder.setContentText(getString(R.string.install_notification_content, appName));
        // Lollipop and later get the _b drawable, earlier versions the plain one.
        notifyBuilder.setSmallIcon((android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) ? R.drawable.small_icon_text_for_white_b : R.drawable.small_icon_text_for_white);
        notifyBuilder.setLargeIcon(bitmap);
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setTicker(getString(R.string.install_notification_content, appName));
        if (android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) {
            notifyBuilder.setColor(-369281);
        }
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notifyBuilder.build();
        // Assigning the icon field after build means the built notification carries the _b
        // drawable on every SDK level, whatever setSmallIcon chose above.
        notification.icon = R.drawable.small_icon_text_for_white_b;
        int notificationId = nextNotificationId();
        // Tag and id together identify the notification, so reusing an id under the "install_app"
        // tag replaces the older notification.
        nm.notify("install_app", notificationId, notification);
    }

    /**
     * Cycles the stored id 1→2→3→1 and saves it with commit before returning. With nothing stored,
     * the default 1 makes the first id 2, so ids run 2, 3, 1, 2 and so on.
     */
    private int nextNotificationId() {
        int id = MyApplication.getPrefs().getInt("install_notify_id", 1);
        if (id == 3)
            id = 1;
        else
            id += 1;

        MyApplication.getPrefs().edit().putInt("install_notify_id", id).commit();

        return id;
    }
}
