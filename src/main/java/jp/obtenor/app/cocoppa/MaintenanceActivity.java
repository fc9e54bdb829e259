/*
 * Shows a maintenance screen built from intent extras. createIntent packs the title, message, link
 * title, link URL and time under fixed keys. onCreate reads them back into the views and hides the
 * link row, time and message when their values are empty. The close button finishes this screen
 * and opens MainTopActivity, and tapping the link row opens its URL with ACTION_VIEW.
 */
package jp.obtenor.app.cocoppa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.util.DateUtil;

public class MaintenanceActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView linkTitleView;
    private TextView timeView;
    private TextView timeLabelView;
    private Button closeButton;
    private LinearLayout linkLayout;

    /**
     * Replaced in onCreate by the link extra, which is null when the extra is missing.
     */
    private String linkUrl = "";

    /**
     * time is a string that onCreate passes to DateUtil.formatUnixTime for display.
     */
    public static Intent createIntent(Context context,
                                      String maintenance_title,
                                      String maintenance_msg,
                                      String maintenance_link_title,
                                      String maintenance_link_url,
                                      String time) {
        Intent intent = new Intent(context, MaintenanceActivity.class);
        intent.putExtra("key_title", maintenance_title);
        intent.putExtra("key_message", maintenance_msg);
        intent.putExtra("key_link_title", maintenance_link_title);
        intent.putExtra("key_link_url", maintenance_link_url);
        intent.putExtra("key_time", time);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maintenance2);

        titleView = (TextView) findViewById(R.id.maintenance_title);
        messageView = (TextView) findViewById(R.id.maintenance_message);
        timeView = (TextView) findViewById(R.id.maintenance_time);
        linkTitleView = (TextView) findViewById(R.id.maintenance_link_title);
        timeLabelView = (TextView) findViewById(R.id.maintenance_time_label);
        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        linkLayout = (LinearLayout) findViewById(R.id.maintenance_link_linear);
        linkLayout.setOnClickListener(this);

        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("key_title"));
        messageView.setText(intent.getStringExtra("key_message"));
        linkTitleView.setText(intent.getStringExtra("key_link_title"));
        linkUrl = intent.getStringExtra("key_link_url");

        // The link row stays visible only when both the URL and its title are non-empty, so a row
        // that could open an empty link is never shown.
        if(TextUtils.isEmpty(linkUrl) || TextUtils.isEmpty(intent.getStringExtra("key_link_title"))) {
            linkLayout.setVisibility(View.GONE);
        }

        // When the formatted time is null or empty, both the value and its label are hidden;
        // otherwise it is formatted again for display.
        if(TextUtils.isEmpty(DateUtil.formatUnixTime(intent.getStringExtra("key_time")))) {
            timeView.setVisibility(View.GONE);
            timeLabelView.setVisibility(View.GONE);
        }
        else {
            timeView.setText(DateUtil.formatUnixTime(intent.getStringExtra("key_time")));
        }

        if(TextUtils.isEmpty(intent.getStringExtra("key_message"))) {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // finish() before startActivity takes this screen off the back stack, so Back from
        // MainTopActivity does not return here.
        if(v == closeButton) {
            finish();
            startActivity(new Intent(this, MainTopActivity.class));
        }
        else if(v == linkLayout) {
            Uri uri = Uri.parse(linkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
