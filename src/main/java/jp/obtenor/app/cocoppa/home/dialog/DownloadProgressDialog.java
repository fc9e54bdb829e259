/*
 * Shows download progress in a dialog whose ProgressBar comes from an inflated layout. Setters
 * called before onCreate only record their values in the pending fields, and onCreate replays them
 * once the bar exists. After that, each setter goes straight to the bar and calls sendUpdate.
 * sendUpdate keeps at most one empty message 0 queued on a handler whose handleMessage only calls
 * super. An underlined cancel link is shown only when the dialog was built as cancelable.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

public class DownloadProgressDialog extends AlertDialog {

    private ProgressBar progressBar;
    private Handler handler;
    /**
     * Pending values are replayed only when greater than zero, so a stored zero or negative value
     * is never applied.
     */
    private int pendingMax;
    private int pendingProgress;
    private int pendingSecondaryProgress;
    /**
     * Increments accumulate before creation: incrementProgressBy(5) twice gives 10, applied once
     * after the pending progress.
     */
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private boolean indeterminate;

    private boolean cancelable = true;

    /**
     * Used for the layout inflater and the cancel label string.
     */
    private Context context;

    public DownloadProgressDialog(Context context, boolean cancelable) {
        super(context);
        this.context = context;
        this.cancelable = cancelable;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Assigned before the replay below, because the setters now reach the bar and call
        // sendUpdate, which does nothing while the handler is null.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        super.onCreate(savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_progress_download, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // Max is applied before progress because ProgressBar clamps progress to its max, which
        // defaults to 100. A pending progress of 150 with a pending max of 200 therefore stays
        // 150.
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        if (pendingProgress > 0) {
            setProgress(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            setSecondaryProgress(pendingSecondaryProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        // Applied unconditionally, so a stored false is also pushed to the bar.
        setIndeterminate(indeterminate);
        sendUpdate();

        TextView txtCancel = (TextView) v.findViewById(R.id.txt_cancel);
        // When not cancelable, the link is removed with GONE, so it takes no space in the layout.
        if (cancelable) {
            String cancel = context.getString(R.string.txt_cancel);
            SpannableString content = new SpannableString(cancel);
            content.setSpan(new UnderlineSpan(), 0, cancel.length(), 0);
            txtCancel.setText(content);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
        } else {
            txtCancel.setVisibility(View.GONE);
        }
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        p.format = PixelFormat.TRANSLUCENT;
        p.gravity = Gravity.CENTER;

        setContentView(v, p);
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
        } else {
            pendingMax = max;
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            sendUpdate();
        } else {
            pendingProgress = progress;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendUpdate();
        } else {
            pendingSecondaryProgress = secondaryProgress;
        }
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdate();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    /**
     * The hasMessages check coalesces bursts of updates into one queued message. Before onCreate
     * the handler is null, so calls at that point post nothing.
     */
    private void sendUpdate() {
        if (handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Unlike the other setters, this one does not call sendUpdate.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

}
