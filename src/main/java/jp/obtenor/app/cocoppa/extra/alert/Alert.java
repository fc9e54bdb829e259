/*
 * Builds the report, block and account-withdrawal dialogs for one target and sends the chosen
 * action to the server through ApiTask subclasses. The constructor picks the flow from the type
 * string: "user" shows a one-row block or unblock menu, "User/Delete" opens the withdrawal form,
 * and any other type opens the report explanation. The report and withdrawal forms share instance
 * state: the edit text, the positive button, a cached reason adapter, and the picked reason's
 * position and id. The reason list is fetched by ReasonGetCallback, which builds mAdapter and
 * opens the picker; later taps reuse that adapter. The class watches its own edit text, so the
 * positive button is enabled only once a reason has been picked.
 */
package jp.obtenor.app.cocoppa.extra.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.R;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.entry.account.AccountDeleteTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.request.UserBlockTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert implements TextWatcher {
    private Context mContext;
    private String mTargetType;
    private long mTargetId;
    /**
     * Assigned by whichever form is shown last; afterTextChanged and the reason picker both act on
     * these two views.
     */
    private ClearableEditText mEditText;
    private Button positive;
    /**
     * Built on the first successful reason fetch and reused by every later picker, so the column
     * it shows (report text or withdrawal name) is fixed by that first fetch.
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * Row position of the picked reason; while it is -1 the adapter's getView leaves every row
     * unchecked.
     */
    private int mLastIndex = -1;
    /**
     * Server id of the picked reason, read from the tapped row's tag; stays -1 until a row is
     * picked.
     */
    private int mReasonId = -1;
    /**
     * Becomes true once a row is picked; afterTextChanged requires it before enabling the positive
     * button.
     */
    private boolean mIsSetReason = false;
    /**
     * Receives the withdrawal outcome; it is set only in the "User/Delete" branch.
     */
    private ResultListener mDeleteAccountListener;

    /**
     * Only the block path and the "User/Delete" branch read listener[0], so callers of those flows
     * must pass at least one listener. isBlock is unboxed, so it must not be null when type is
     * "user".
     */
    public Alert(final Context context, final String type, final long id, final Boolean isBlock,
            final ResultListener... listener) {

        this.mContext = context;
        this.mTargetId = id;
        this.mTargetType = type;

        if (type.equals("user")) {
            String[] mList;
            // The menu always has a single row (unblock when already blocked, block otherwise), so
            // a tap always arrives with which equal to 0.
            if (isBlock) {
                mList = new String[] {
                    context.getString(R.string.label_unblock)
                };
            } else {
                mList = new String[] {
                        context.getString(R.string.label_block),
                };
            }
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog = dialog.setItems(mList, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                // A user who is not yet blocked gets the block confirmation; for
                                // an already blocked user the row opens the report flow instead.
                                if (!isBlock) {
                                    // Confirming the block description sends a UserBlockTask for the
                                    // id. listener[0] then receives true on success and false on
                                    // failure.
                                    showDescription(context.getString(R.string.title_block), context
                                            .getString(R.string.label_block_description_alert),
                                            context.getString(R.string.label_block_btn),
                                            new ResultListener() {

                                                public void onResult(Boolean result) {
                                                    new UserBlockTask(mContext, true, "", id, new ApiCallback() {

                                                        public void postSuccessExecute(String result, String targetUrl) {
                                                            Logger.logError(result);
                                                            listener[0].onResult(true);

                                                        }

                                                        public void postFailedExcute(String targetUrl, String result, int result_code) {
                                                            listener[0].onResult(false);

                                                        }
                                                    }).excute();

                                                }
                                            });
                                } else {
                                    showAlertDescription();
                                }
                            } else if (which == 1) {
                                showAlertDescription();

                            }

                    }
                });

                dialog.show();
        } else if (type.equals("User/Delete")) {
            // Stored before the form is shown, so the leave button's result has a receiver.
            this.mDeleteAccountListener = listener[0];
            showDeleteReason();
        } else {
            // Every type other than "user" and "User/Delete" goes straight to the report
            // explanation.
            showAlertDescription();
        }
    }

    /**
     * Creates an untitled dialog with the fullscreen flag, a transparent window background and the
     * given layout. requestFeature must run before setContentView, because Android rejects feature
     * requests once content has been added, so this order must be kept.
     */
    private static Dialog initDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layoutId);
        return dialog;
    }

    /**
     * Shows a title, a message and a custom action label. The action dismisses the dialog and then
     * calls listener with true; btn_x and btn_close only dismiss, so listener is never called on
     * cancel. Returns the dialog that is shown.
     */
    public Dialog showDescription(String title, String info, String actionStr, final ResultListener listener) {
        final Dialog mainDialog = initDialog(mContext, R.layout.dialog_info);
        ((TextView) mainDialog.findViewById(R.id.title)).setText(title);
        ((TextView) mainDialog.findViewById(R.id.text_view_info)).setText(info);

        Button actionBtn = (Button) mainDialog.findViewById(R.id.btn_yes);
        actionBtn.setText(actionStr);

        actionBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mainDialog.dismiss();
                listener.onResult(true);
            }
        });

        DialogDismissOnClickListener dismissListener = new DialogDismissOnClickListener(mainDialog);
        mainDialog.findViewById(R.id.btn_x).setOnClickListener(dismissListener);
        mainDialog.findViewById(R.id.btn_close).setOnClickListener(dismissListener);

        // Width is 95% of the screen width, truncated to int: a 1080 px wide display gives 1026
        // px, and 1000 px gives 950 px.
        WindowManager.LayoutParams winParams = mainDialog.getWindow().getAttributes();
        // Widthをセット
        winParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        winParams.gravity = Gravity.CENTER;
        mainDialog.getWindow().setAttributes(winParams);

        mainDialog.show();
        return mainDialog;

    }

    /**
     * Opens the report explanation. Its yes button does not dismiss the dialog; it turns the same
     * window into the report form through showAlertDialog, so the form keeps this window's width
     * and position.
     */
    public void showAlertDescription() {
        final Dialog mainDialog = initDialog(mContext, R.layout.dialog_info);
        ((TextView) mainDialog.findViewById(R.id.title)).setText(mContext.getString(R.string.label_alert));
        ((TextView) mainDialog.findViewById(R.id.text_view_info)).setText(mContext.getString(R.string.label_alert_description));

        Button actionBtn = (Button) mainDialog.findViewById(R.id.btn_yes);

        actionBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showAlertDialog(mainDialog);

            }
        });

        DialogDismissOnClickListener dismissListener = new DialogDismissOnClickListener(mainDialog);
        mainDialog.findViewById(R.id.btn_x).setOnClickListener(dismissListener);
        mainDialog.findViewById(R.id.btn_close).setOnClickListener(dismissListener);

        WindowManager.LayoutParams winParams = mainDialog.getWindow().getAttributes();
        // Widthをセット
        winParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        winParams.gravity = Gravity.CENTER;
        mainDialog.getWindow().setAttributes(winParams);

        mainDialog.show();

    }

    /**
     * Replaces mainDialog's content with the report form and rebinds every button, because
     * setContentView discards the earlier views and their listeners. The positive button starts
     * disabled until afterTextChanged sees both some text and a picked reason.
     */
    public void showAlertDialog(final Dialog mainDialog) {

        mainDialog.setContentView(R.layout.dialog_edittext);

        mEditText = (ClearableEditText) mainDialog.findViewById(R.id.editText);
        // This object is the watcher, so each text change re-evaluates positive through
        // afterTextChanged.
        mEditText.addTextWatcher(this);
        final TextView reason = (TextView) mainDialog.findViewById(R.id.reason);

        positive = (Button) mainDialog.findViewById(R.id.btn_yes);
        positive.setEnabled(false);
        mainDialog.findViewById(R.id.reason).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The first tap fetches the reasons and lets ReasonGetCallback open the picker;
                // later taps reuse the cached adapter.
                if (mAdapter != null) {
                    try {
                        showReasonList(reason, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    getReason(new ReasonGetCallback(reason, false));
                }
            }

        });
        final DialogDismissOnClickListener dismissListener = new DialogDismissOnClickListener(mainDialog);

        positive.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String comment = mEditText.getText().toString();
                // An empty comment sends nothing, in addition to the button's disabled state.
                if (!TextUtils.isEmpty(comment)) {
                    // mReasonId is the id that the picker took from the tapped row's tag.
                    new CreateAlertTask(mContext, "", mTargetType, mTargetId, mReasonId, comment, new ApiCallback() {

                        public void postSuccessExecute(String targetUrl, String result) {
                            // The form is swapped for the completion layout in the same dialog,
                            // and its buttons only dismiss it.
                            mainDialog.setContentView(R.layout.dialog_info_complete);
                            mainDialog.findViewById(R.id.btn_yes).setOnClickListener(dismissListener);
                            mainDialog.findViewById(R.id.btn_close).setOnClickListener(dismissListener);

                        }

                        // A failed request shows the same completion layout as a successful one.
                        public void postFailedExcute(String targetUrl, String result, int result_code) {
                            postSuccessExecute(targetUrl, result);
                        }
                    }

                    ).excute();
                }
            }
        });
        mainDialog.findViewById(R.id.btn_x).setOnClickListener(dismissListener);
        mainDialog.findViewById(R.id.btn_close).setOnClickListener(dismissListener);

    }

    /**
     * Reasons are requested as "user" for user targets; any other type string is sent as
     * "material".
     */
    public void getReason(ApiCallback callback) {
        String type = mTargetType;
        if (!type.equals("user")) {
            type = "material";
        }
        new AlertReasonTask(mContext, type, callback, "").excute();
    }

    /**
     * The callback builds the adapter from each reason's name field, because ReasonGetCallback is
     * created with the withdrawal flag set.
     */
    public void getAccountDeleteReason(ApiCallback callback) {
        new WithdrawalReasonTask(mContext, callback, "Withdrawal/Show").excute();
    }

    /**
     * Shows mAdapter in a picker dialog, so mAdapter must already be set; both callers either
     * check it or build it first. Picking a row records its position, id and label, then closes
     * the picker.
     */
    public void showReasonList(final TextView btn, final boolean isDeleteAccount) throws JSONException {
        final Dialog subDialog = initDialog(mContext, R.layout.dialog_reason);
        // Only the withdrawal picker replaces the default description text.
        if (isDeleteAccount) {
            ((TextView) subDialog.findViewById(R.id.text_view_description)).setText(mContext.getString(R.string.label_chose_leave_reason));
        }
        ListView list = (ListView) subDialog.findViewById(R.id.list_reason);

        list.setAdapter(mAdapter);
        // Refreshes the rows so that the check mark follows mLastIndex from an earlier pick.
        mAdapter.notifyDataSetChanged();

        list.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    mIsSetReason = true;
                    // Setting the same text again fires afterTextChanged, which re-evaluates the
                    // positive button now that mIsSetReason is true.
                    mEditText.setText(mEditText.getText());
                    if (isDeleteAccount) {
                        // The withdrawal form clears the comment hint once a reason has been
                        // chosen.
                        mEditText.setHintText("");
                    }
                    mLastIndex = position;
                    // The tag is the reason id that the adapter's getView stored on this row.
                    mReasonId = (Integer) view.getTag();
                    btn.setText(mAdapter.getItem(position));
                    subDialog.dismiss();
                } catch (Exception e) {
                }

            }
        });

        // The picker is 85% of the screen width: a 1080 px wide display gives 918 px.
        WindowManager.LayoutParams winParams = subDialog.getWindow().getAttributes();
        // Widthをセット
        winParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
        winParams.gravity = Gravity.CENTER;
        subDialog.getWindow().setAttributes(winParams);

        subDialog.show();
    }

    /**
     * Withdrawal needs only a picked reason, so its comment may stay empty; reports need a picked
     * reason and at least one character. For example, a report with a reason picked and text "a"
     * enables the button, and deleting that character disables it again.
     */
    public void afterTextChanged(Editable editable) {
        if ("User/Delete".equals(mTargetType)) {
            positive.setEnabled(mIsSetReason);
        } else {
            positive.setEnabled(editable.length() > 0 && mIsSetReason);
        }
    }

    /**
     * On success, parses the reason list, builds mAdapter and opens the picker for the given label
     * and flow. On failure nothing happens and mAdapter stays null, so the next tap fetches again.
     */
    private class ReasonGetCallback implements ApiCallback {

        TextView mReason;
        boolean mIsDeleteAccount;

        ReasonGetCallback(TextView reason, boolean isDeleteAccount) {
            this.mReason = reason;
            this.mIsDeleteAccount = isDeleteAccount;
        }

        public void postSuccessExecute(String result, String targetUrl) {
            Logger.logError(result);
            try {

                // Expects an object whose "result" member holds a "list" array of reasons, each
                // with id, reason and name fields.
                JSONObject json = new JSONObject(result);
                json = json.getJSONObject("result");
                final Reasons reasons = new Gson().fromJson(json.toString(), Reasons.class);

                // With no list, no adapter is built and no picker opens.
                if (reasons.list != null) {
                    String[] reasonList = new String[reasons.list.size()];
                    int cnt = 0;
                    for (Reasons.Reason r : reasons.list) {
                        // Withdrawal rows show the name field and report rows show the reason
                        // field.
                        reasonList[cnt] = mIsDeleteAccount ? r.deleteReason : r.text;
                        cnt++;
                    }

                    mAdapter = new ArrayAdapter<String>(mContext, R.layout.cell_reason, R.id.text_view_reason, reasonList) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View ret = super.getView(position, convertView, parent);
                            // Each row's tag carries its reason id, which the picker's click
                            // handler reads.
                            ret.setTag(reasons.list.get(position).id);
                            // Only the last picked row shows the on icon; while mLastIndex is -1,
                            // every row shows the off icon.
                            if (position == mLastIndex) {
                                ((ImageView) ret.findViewById(R.id.button_check)).setImageResource(R.drawable.icon_check_on);
                            } else {
                                ((ImageView) ret.findViewById(R.id.button_check)).setImageResource(R.drawable.icon_check_off);
                            }
                            return ret;
                        }

                    };
                    showReasonList(mReason, mIsDeleteAccount);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public void postFailedExcute(String targetUrl, String result, int result_code) {

        }

    }

    /**
     * Dismisses its dialog on click; one instance is shared by all the close buttons of one
     * dialog.
     */
    private class DialogDismissOnClickListener implements View.OnClickListener {
        Dialog mDialog;

        DialogDismissOnClickListener(Dialog dialog) {
            mDialog = dialog;
        }

        public void onClick(View v) {
            mDialog.dismiss();
        }

    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reports an action's outcome: the block and withdrawal tasks pass true on success and false
     * on failure, and showDescription passes true when its action is tapped.
     */
    public static interface ResultListener {
        public void onResult(Boolean result);
    }

    /**
     * Shows the withdrawal form: a reason picker fed by getAccountDeleteReason, an optional
     * comment, and a leave button that stays disabled until a reason is picked. A tap sends
     * AccountDeleteTask and passes the outcome to mDeleteAccountListener; the dialog is not
     * dismissed here.
     */
    public void showDeleteReason() {
        final Dialog mDialog = initDialog(mContext, R.layout.dialog_edittext);
        ((TextView) mDialog.findViewById(R.id.title)).setText(mContext
                .getString(R.string.label_leave));
        ((TextView) mDialog.findViewById(R.id.dialog)).setText(mContext
                .getString(R.string.label_delete_reason));

        WindowManager.LayoutParams winParams = mDialog.getWindow().getAttributes();
        winParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        winParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(winParams);

        mDialog.show();

        mEditText = (ClearableEditText) mDialog.findViewById(R.id.editText);
        mEditText.setHintText("");
        mEditText.addTextWatcher(this);
        final TextView reason = (TextView) mDialog.findViewById(R.id.reason);

        positive = (Button) mDialog.findViewById(R.id.btn_yes);
        positive.setText(mContext.getString(R.string.label_leave_btn));
        positive.setEnabled(false);
        mDialog.findViewById(R.id.reason).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mAdapter != null) {
                    try {
                        showReasonList(reason, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    getAccountDeleteReason(new ReasonGetCallback(reason, true));
                }
            }

        });

        positive.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String comment = mEditText.getText().toString();
                // Only a picked reason is required, so the comment may be empty.
                if (mIsSetReason) {
                    // The task receives the signed-in user id from UserPrefs, the picked reason id
                    // and the comment.
                    new AccountDeleteTask(mContext, new ApiCallback() {

                        public void postSuccessExecute(String targetUrl, String result) {
                            mDeleteAccountListener.onResult(true);
                        }

                        public void postFailedExcute(String targetUrl, String result, int result_code) {
                            mDeleteAccountListener.onResult(false);
                        }
                    }, true, "User/Delete", UserPrefs.getUserId(), mReasonId, comment).excute();
                }
            }
        });
        DialogDismissOnClickListener dismissListener = new DialogDismissOnClickListener(mDialog);

        mDialog.findViewById(R.id.btn_x).setOnClickListener(dismissListener);
        mDialog.findViewById(R.id.btn_close).setOnClickListener(dismissListener);

    }

    /**
     * Gson target for the reason response; list may be absent, which the callback checks. The JSON
     * key "reason" fills text and the key "name" fills deleteReason.
     */
    private static class Reasons {
        private ArrayList<Reason> list;

        private static class Reason {
            private int id;
            @SerializedName("reason")
            private String text;
            @SerializedName("name")
            private String deleteReason;
        }
    }

}
