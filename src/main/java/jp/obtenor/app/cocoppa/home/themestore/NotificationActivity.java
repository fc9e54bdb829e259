/*
 * Shows one of two promo screens, chosen by an int extra: a theme show-off screen built from JSON,
 * or a share-app screen. The static factories build the launching intents. onCreate reads the
 * type, sets the layout and wires the buttons, and it finishes at once for any other type. For
 * show-off, a background thread posts a finish back to the main thread after five seconds. Every
 * close path ends with the same exit animation.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import jp.obtenor.app.cocoppa.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.obtenor.app.cocoppa.home.themestore.model.ThemeDetail;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;

public class NotificationActivity extends BaseStoreActivity {

    /**
     * KEY_TYPE holds one of the TYPE_ constants below. KEY_JSON is only put by createJsonIntent,
     * for the show-off type.
     */
    private static final String KEY_JSON = "key_json";
    private static final String KEY_TYPE = "key_type";
    public static final int TYPE_THEME_SHOW_OFF = 1;
    public static final int TYPE_SHARE_APP = 3;

    private int launchType;

    private boolean closed = false;

    private long themeId;

    public static final Intent createJsonIntent(Context c, String json) {
        Intent intent = new Intent(c, NotificationActivity.class);
        intent.putExtra(KEY_JSON, json);
        intent.putExtra(KEY_TYPE, TYPE_THEME_SHOW_OFF);
        return intent;
    }

    public static final Intent createTypeIntent(Context c) {
        Intent intent = new Intent(c, NotificationActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_SHARE_APP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type extra gives 0, which matches no case. That leaves layout at 0, so no view
        // is set and the else branch below finishes the activity.
        launchType = this.getIntent().getIntExtra(KEY_TYPE, 0);
        themeId = this.getIntent().getLongExtra("key_id", 0L);

        int layout = 0;

        switch (launchType) {
            case TYPE_THEME_SHOW_OFF:
                layout = R.layout.activity_theme_show_off;
                break;
            case TYPE_SHARE_APP:
                layout = R.layout.activity_share_app;
                break;
        }
        if (layout != 0) this.setContentView(layout);
        // the close button is wired up after a short delay
        final Handler handler = new Handler();
        // The thread only sleeps. The Handler was created on the main thread in onCreate, so the
        // button wiring runs back on that thread, where views may be touched. A failed button
        // lookup is caught and logged.
        new Thread(new Runnable() {
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            findViewById(R.id.buttonClose).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            overridePendingTransition(0, R.anim.anim_out);
                                        }
                                    });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();

        final Gson gson = new Gson();
        if (launchType == TYPE_THEME_SHOW_OFF) {
            // Parses the JSON extra from createJsonIntent into the theme detail that the
            // underlined link passes to ShowOffActivity.
            final ThemeDetail detail = gson.fromJson(getIntent().getStringExtra(KEY_JSON),
                    ThemeDetail.class);

            TextView text = (TextView) findViewById(android.support.v4.R.id.text);
            // ORs the underline bit into the existing paint flags, so any flags already set stay
            // on.
            text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowOffActivity.start(NotificationActivity.this, detail);
                    finish();
                }
            });
            // close automatically after five seconds
            final Handler delayHandler = new Handler();
            // Auto-close: about five seconds after creation, the main thread runs finish with the
            // exit animation. Any exception from that is caught and logged.
            new Thread(new Runnable() {
                public void run() {

                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                    delayHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                NotificationActivity.this.finish();
                                NotificationActivity.this.overridePendingTransition(0, R.anim.anim_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();

        } else if(launchType == TYPE_SHARE_APP) {
            this.setContentView(layout);
            ClickableImageView themeImage = (ClickableImageView)findViewById(R.id.image);
            themeImage.setOnTouchListener(null);

            // On the share screen, both this button and the share_close view only close the
            // activity with the exit animation.
            findViewById(com.facebook.android.R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, R.anim.anim_out);
                }
            });
            findViewById(R.id.share_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, R.anim.anim_out);
                }
            });

        } else {
            this.finish();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same zero enter animation and anim_out exit as the close buttons.
        finish();
        overridePendingTransition(0, R.anim.anim_out);

    }
}
