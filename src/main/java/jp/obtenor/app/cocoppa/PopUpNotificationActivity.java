/*
 * Turns a push payload in the launching intent into a popup dialog shown over the lock screen, and
 * on the dialog's action opens MainTopActivity with the push URL. A missing message or URL ends
 * the activity at once. Without an image URL the dialog is shown immediately. With one, the dialog
 * is shown only after ImageLoadTask reports back, and only once.
 */
package jp.obtenor.app.cocoppa;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.PopUpDialogFragment;

public class PopUpNotificationActivity extends FragmentActivity {
    /**
     * Set only on the image path, so a second image callback cannot show the dialog again.
     */
    private boolean dialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        final String message = intent.getStringExtra("_args_message_");
        final String url = intent.getStringExtra("_args_url_");
        final String imageUrl = intent.getStringExtra("_args_image_url_");
        final String format = intent.getStringExtra("notification_format");
        Logger.logError("push:" + message + ", " + url + ", " + imageUrl);
        // Message and URL are required; the image URL and the format extra are optional.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(url)) {
            finish();
            return;
        }


        // Lets the popup appear above the keyguard and wakes the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    	final PopUpDialogFragment dialog = new PopUpDialogFragment();
    	dialog.setListener(new PopUpDialogFragment.PopUpListener() {
			// Dismissing without the action leaves this activity open; only the action and the
			// failure paths call finish.
			@Override
			public void onDismissed() {
			    // ignore
			}

			@Override
			public void onActionClicked(long popupId, String popupType,
					boolean isVideo, String linkUrl, boolean headUp) {
                // This intent shadows the launching one; the push URL becomes its data, and the
                // format extra is forwarded only when non-empty.
                Intent intent = new Intent(getApplicationContext(),
                        MainTopActivity.class);
                intent.setData(Uri.parse(url));
                if (!TextUtils.isEmpty(format)) {
                    intent.putExtra("notification_format", format);
                }
                startActivity(intent);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
                finish();
			}
		});

		if (TextUtils.isEmpty(imageUrl)) {
		    Bundle args = new Bundle();
            args.putString("key_message", message);
            args.putBoolean("key_is_push", true);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "dialog");
		} else {
		    // The loaded bitmap is not passed on; the dialog receives the image URL under
		    // key_url_image.
		    ImageLoadTask task = new ImageLoadTask(this, imageUrl, 1, false,
                    new ImageLoadTask.ImageResultListener() {
                        @Override
                        public void getImageExcute(Bitmap bitmap) {
                            try {
                                if (!isFinishing() && !dialogShown) {
                                    dialogShown = true;
                                    Logger.logError("push:" + imageUrl);
                                    Bundle args = new Bundle();
                                    args.putString("key_url_image", imageUrl);
                                    args.putString("key_message", message);
                                    args.putBoolean("key_is_push", true);
                                    dialog.setArguments(args);
                                    dialog.show(getFragmentManager(), "dialog");
                                }
                            } catch (Exception e) {
                                // Any exception while showing the dialog ends the activity.
                                finish();
                            }
                        }
                    });
            task.execute();
		}
    }
}
