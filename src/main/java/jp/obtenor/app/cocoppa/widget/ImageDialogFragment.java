/*
 * Builds a popup dialog sized to most of the screen. It shows a bundled drawable with its two top
 * corners cut round, plus controls to close the dialog, to finish the host activity, or to close
 * it and open a web page. onCreateDialog does all setup in order: window features before the
 * layout, corner masking on a mutable copy, then window size last. The click listeners only
 * forward to the handlers at the end.
 */
package jp.obtenor.app.cocoppa.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.customviews.ScaleImageView;

public class ImageDialogFragment extends DialogFragment {

    public ImageDialogFragment() {
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView adds content, otherwise the
        // window throws; FLAG_FULLSCREEN hides the status bar while the dialog is up.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_continuelaunch_popup);

        //背景を透明に
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        //onclick listener
        dialog.findViewById(R.id.exitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExitClicked(view);
            }
        });
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked(view);
            }
        });
        ScaleImageView drawtype_image = (ScaleImageView) dialog.findViewById(R.id.drawtype_image);
        drawtype_image.setOnTouchListener(null); // 画像の操作を禁止
        Bitmap bp = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.img_dammy);

        // Converts a 16dp corner into bitmap pixels, assuming the image spans the screen width
        // minus 48dp; the divisor is the display-to-bitmap scale. E.g. with 16dp as 48px, 48dp as
        // 144px, a 1080px screen and a 468px-wide bitmap, the scale is 936 / 468 = 2 and the
        // radius is 24.
        int radius = (int) (NumberUtil.dpToPx(16) / ((float)(MyApplication.getScreenWidth(getActivity()) - NumberUtil.dpToPx(48)) / bp.getWidth()));
        // Mask tile of 2r by 2r, filled opaque white. A full disc is then drawn in TRANSPARENT
        // with SRC, so it replaces the white instead of blending. Only the corners outside the
        // circle stay white.
        Bitmap radiusBitmap = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(radiusBitmap);
        canvas.drawColor(Color.WHITE);

        final Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 0, 360,
                true, paint);

        // The decoded resource is copied to a mutable ARGB_8888 bitmap so a Canvas can draw on it
        // and erased pixels can hold transparency.
        Bitmap workBitmap = bp.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas pictureSurface = new Canvas(workBitmap);

        final Paint eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // DST_OUT keeps the image only where the mask is transparent, so the tile's white top-left
        // corner cuts the image's top-left corner; the next call does the same with the top-right
        // quadrant, and the bottom corners stay square.
        pictureSurface.drawBitmap(radiusBitmap, new Rect(0, 0, radius, radius), new Rect(
                0, 0, radius, radius), eraser);
        pictureSurface.drawBitmap(radiusBitmap, new Rect(radius, 0, radius * 2, radius), new Rect(
                workBitmap.getWidth() - radius, 0, workBitmap.getWidth(), radius), eraser);

        drawtype_image.setImageBitmap(workBitmap);

        dialog.findViewById(R.id.openWebView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenWebClicked(view);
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

    final void onExitClicked(View view) {
        getActivity().finish();
    }

    final void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Dismisses first, then asks the host to show a WebViewFragment for the URL stored in
     * AppPrefs; the host must be a BaseActivity or the cast throws.
     */
    final void onOpenWebClicked(View view) {
        dismiss();

        ((BaseActivity) getActivity()).nextFragment(WebViewFragment.newInstance(AppPrefs.getContinueLaunchPopupUrl()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
