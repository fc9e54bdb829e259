/*
 * Shows a full-width dialog at the bottom of the screen with a clearable text field and a masked
 * password field whose visibility an icon toggles. Callers set title, message and listeners before
 * the dialog is created, because onCreateDialog reads those fields once. Title fills the text
 * field and message pre-fills the password field. The help listener decides both which button
 * receives the positive listener and whether the help text is set up. After creation,
 * getInputField and getPasswordEdit expose the two fields so listeners can read what was typed.
 */
package jp.obtenor.app.cocoppa.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

/**
 * 入力ダイアログを表示するフラグメントです。
 */
public class PasswordDialogFragment extends DialogFragment {
    private String title = "";
    private String message = "";
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener helpListener = null;
    /**
     * Both field references stay null until onCreateDialog runs, so the getters return null before
     * the dialog is built.
     */
    private ClearableEditText inputField = null;
    private EditText passwordEdit = null;
    /**
     * Kept in step with helpListener by setHelpListener; onCreateDialog uses it to pick the
     * positive button and to decide whether the help text is filled and made clickable.
     */
    private Boolean showHelp = false;

    public PasswordDialogFragment() {
    }

    /**
     * タイトルを指定します
     * 
     * @param str
     *            タイトル文字列
     */
    public void setTitle(String str) {
        title = str;
    }

    /**
     * メッセージを指定します
     * 
     * @param str
     *            メッセージ文字列
     */
    public void setMessage(String str) {
        message = str;
    }

    /**
     * ボタン押下リスナーを指定します
     *
     * @param listener
     */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    /**
     * ヘルプ押下リスナーを指定します
     *
     * @param listener
     */
    public void setHelpListener(View.OnClickListener listener) {
        helpListener = listener;
        // A null listener turns help off, so the positive listener goes to completedButton and the
        // help text is left untouched.
        showHelp = listener != null;
    }

    /**
     * 設定したテキストフィールドを取得
     *
     * @return ClearableEditText
     *
     */
    public ClearableEditText getInputField() {
        return inputField;
    }

    /**
     * 設定したテキストフィールドを取得
     *
     * @return EditText
     *
     */
    public EditText getPasswordEdit() {
        return passwordEdit;
    }

    /**
     * ダイアログを閉じます
     */
    public void closeDialog() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_password);

        // 背景を透明に
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // サイズ、位置を指定
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Full display width, anchored to the bottom edge; the height in the existing attributes
        // is left unchanged.
        int w = (int) (dm.widthPixels * 1.00);
        params.gravity = Gravity.BOTTOM;
        params.width = w;
        dialog.getWindow().setAttributes(params);

        // タイトル、メッセージをセット
        final ClearableEditText input = (ClearableEditText) dialog
                .findViewById(R.id.inputText);
        input.setText(title);
        inputField = input;
        final EditText passwordField = (EditText) dialog.findViewById(R.id.password_edit_field);
        // SRC_ATOP tints the background drawable with click_red only where it already has pixels,
        // keeping its shape.
        passwordField.getBackground().setColorFilter(getResources().getColor(R.color.click_red), PorterDuff.Mode.SRC_ATOP);
        passwordField.setText(message);
        // パスワードフィールドです。
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The shared PasswordTransformationMethod instance is set explicitly because
        // togglePasswordVisibility detects the masked state by comparing against that same
        // instance by identity.
        passwordField
                .setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit = passwordField;
        final ImageButton visibilityIcon = (ImageButton) dialog
                .findViewById(R.id.password_visibility_icon);
        visibilityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility(passwordField, visibilityIcon, v);
            }
        });

        // positiveボタンにリスナーをセット
        int resId = R.id.completedButton;
        // With help shown, the positive listener goes on completedTextButton instead of
        // completedButton.
        if(showHelp){
            resId = R.id.completedTextButton;
        }
        dialog.findViewById(resId).setOnClickListener(positiveListener);

        if(showHelp) {
            // pass Word Help
            Spanned helpLink = Html.fromHtml(getString(R.string.pass_help_text_link));
            // The help string is rendered from HTML markup, and a tap anywhere on the TextView
            // goes to helpListener.
            TextView passwordHelpText = (TextView) dialog.findViewById(R.id.passwordHelpText);
            passwordHelpText.setText(helpLink);
            // set a OnClickListener
            passwordHelpText.setOnClickListener(helpListener);
        }


        return dialog;
    }

    /**
     * Flips between masked and plain text. getInstance returns one shared object, so the == check
     * tells whether the field is currently masked. Unmasking uses SingleLineTransformationMethod
     * so the text stays on one line, and the icon switches to the off variant while the text is
     * visible.
     */
    static void togglePasswordVisibility(EditText passwordEdit,
                                         ImageButton visibility, View view) {
        if (passwordEdit.getTransformationMethod() == PasswordTransformationMethod
                .getInstance()) {
            // パスワードを表示
            visibility.setImageResource(R.drawable.ic_visibility_off_24dp);
            passwordEdit.setTransformationMethod(SingleLineTransformationMethod
                    .getInstance());
        } else {
            // パスワードを隠す
            visibility.setImageResource(R.drawable.ic_visibility_24dp);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog() is non-null here because onCreateDialog has already run; ALWAYS_VISIBLE asks
        // for the soft keyboard whenever the window gains input focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
