/*
 * Shows a popup dialog configured entirely by its arguments Bundle, in one of two modes chosen by
 * key_is_push. One mode is a push notice with an optional message; the other is a popup whose
 * image and link button report a click URL. When key_url_image is set, ImageLoadTask fetches the
 * image in the background, and the callback either shows it as is (push) or rounds its top two
 * corners first. Clicks and dismissals are reported through PopUpListener, and the window is sized
 * to 95% by 90% of the display.
 */
package jp.obtenor.app.cocoppa.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.PopUpNotificationActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class PopUpDialogFragment extends DialogFragment {
    /**
     * onActionClicked receives the popup id, click URL and sub URL, each URL with a flag that is
     * true only when its click type is exactly "default"; onDismissed is called on dismiss unless
     * the host is PopUpNotificationActivity.
     */
    public interface PopUpListener{
        void onActionClicked(long id, String clickUrl, boolean isDefaultType, String subClickUrl, boolean subIsDefaultType);
        void onDismissed();
    }
    protected PopUpListener listener = null;

    public void setListener(PopUpListener listener){
        this.listener = listener;
    }

    public PopUpDialogFragment() {
        // Retaining the instance keeps the listener field across activity recreation, while
        // onCreateDialog still rebuilds the dialog from the arguments.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_popup_base);

        //背景を透明に
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Every setting comes from this Bundle, so arguments must be set before the dialog is
        // created; the push flag reads as false when absent.
        final Bundle args = getArguments();

        ScaleImageView drawtype_image = (ScaleImageView) dialog.findViewById(R.id.drawtype_image);
        if (args.getBoolean("key_is_push", false)) {
            dialog.findViewById(R.id.push_root_inside).setVisibility(View.VISIBLE);
        }

        // With no image URL the image view is removed and root stays visible; otherwise root is
        // hidden and shown again only once a non-null bitmap arrives.
        if(TextUtils.isEmpty(args.getString("key_url_image"))){
            drawtype_image.setVisibility(View.GONE);
        } else {
            dialog.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setVisibility(View.GONE);
            new ImageLoadTask(getActivity(), args.getString("key_url_image"), 1, false, new ImageLoadTask.ImageResultListener() {
                @Override
                public void getImageExcute(Bitmap bitmap) {
                    // The load completes asynchronously; once the fragment is detached,
                    // getActivity() would be null for the radius math, so the result is dropped.
                    if(!isAdded()){
                        return;
                    }
                    if(bitmap != null){
                        Bitmap workBitmap;
                        // Push images are shown exactly as loaded, without corner masking.
                        if( args.getBoolean("key_is_push", false)){
                            workBitmap = bitmap;
                            dialog.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setVisibility(View.VISIBLE);
                            drawtype_image.setImageBitmap(workBitmap);
                        }
                        else{

                            // Same conversion of a 16dp corner into bitmap pixels, assuming the
                            // image spans the screen width minus 48dp. E.g. with 16dp as 32px,
                            // 48dp as 96px, a 720px screen and a 1248px-wide bitmap, the scale is
                            // 624 / 1248 = 0.5 and the radius is 32 / 0.5 = 64.
                            int radius = (int) (NumberUtil.dpToPx(16) / ((float)(MyApplication.getScreenWidth(getActivity()) - NumberUtil.dpToPx(48)) / bitmap.getWidth()));
                            Bitmap radiusBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_4444);
                            final Canvas canvas = new Canvas(radiusBitmap);
                            canvas.drawColor(Color.WHITE);

                            final Paint paint = new Paint();
                            paint.setColor(Color.TRANSPARENT);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                            canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 0, 360,
                                    true, paint);

                            // The white-cornered mask tile is drawn with DST_OUT onto a mutable
                            // copy, erasing the image's top-left and top-right corners outside the
                            // transparent disc.
                            workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            final Canvas pictureSurface = new Canvas(workBitmap);

                            final Paint eraser = new Paint();
                            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                            pictureSurface.drawBitmap(radiusBitmap, new Rect(0, 0, radius, radius), new Rect(
                                    0, 0, radius, radius), eraser);
                            pictureSurface.drawBitmap(radiusBitmap, new Rect(radius, 0, radius * 2, radius), new Rect(
                                    workBitmap.getWidth() - radius, 0, workBitmap.getWidth(), radius), eraser);

                            dialog.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setVisibility(View.VISIBLE);
                            drawtype_image.setImageBitmap(workBitmap);
                        }
                    }
                }
            }).execute();

        }
        String clickType = args.getString("key_click_type");
        String subClickType = args.getString("key_sub_click_type");

        ImageView openWebView = (ImageView) dialog.findViewById(R.id.openWebView);
        //onclick listener
        if (args.getBoolean("key_is_push", false)) {
            // Push mode reports a click with id 0 and null URLs and does not dismiss; the listener
            // is called without a null check, so it must be set in this mode.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onActionClicked(0, null, false, null, false);
                }
            };
            openWebView.setOnClickListener(onClickListener);
            drawtype_image.setOnClickListener(onClickListener);

            if(!TextUtils.isEmpty(args.getString("key_message", ""))) {
                TextView message_textView = (TextView) dialog.findViewById(R.id.push_message);
                message_textView.setText(args.getString("key_message"));
                message_textView.setVisibility(View.VISIBLE);
            }
        }else{
            // Normal mode links only when both key_button and key_url_click are non-empty;
            // otherwise the link button is removed.
            if(TextUtils.isEmpty(args.getString("key_button")) || TextUtils.isEmpty(args.getString("key_url_click"))){
                //リンクが空の場合はリンクさせない
                openWebView.setVisibility(View.GONE);
                drawtype_image.setOnTouchListener(null);
            }else {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a listener a tap just closes the popup.
                        if (listener == null) {
                            dismiss();
                        } else {
                            // E.g. a click type of "default" gives true; null, empty or any other
                            // value gives false.
                            boolean isDefault = !TextUtils.isEmpty(clickType) && clickType.equals("default");
                            boolean isSubDefault = !TextUtils.isEmpty(subClickType) && subClickType.equals("default");
                            listener.onActionClicked(args.getLong("key_popup_id"), args.getString("key_url_click"), isDefault, args.getString("key_sub_url_click"), isSubDefault);
                            // dismiss() follows onActionClicked, so the listener gets the action
                            // before onDismiss runs and, outside PopUpNotificationActivity, calls
                            // onDismissed.
                            dismiss();
                        }
                    }
                };
                // findViewById on a view matches the view itself, so this sets the listener on
                // openWebView.
                openWebView.findViewById(R.id.openWebView).setOnClickListener(onClickListener);
                drawtype_image.setOnClickListener(onClickListener);
            }
        }
        // A tap on root closes the dialog in both modes.
        dialog.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked(view);
            }
        });


        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = (int) (dm.widthPixels * 0.95);
        int h = (int) (dm.heightPixels * 0.9);

        params.width = w;
        params.height = h;

        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When hosted by PopUpNotificationActivity, closing the popup finishes that activity;
        // otherwise an attached listener is told through onDismissed.
        if(getActivity() instanceof PopUpNotificationActivity){
            getActivity().finish();
        }else{
            if(listener != null){
                listener.onDismissed();
            }
        }
    }
}
