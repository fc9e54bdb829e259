/*
 * Shows a picture full screen with cancel and save buttons. On save, it crops the picture, writes
 * the result to a fixed file and returns that file's path. crop works out the output size from the
 * intent extras, and onSaveClicked runs crop and the save inside a Runnable handed to
 * BitmapUtils.showProgressAndRun, then posts the result and finish back through handler.
 */
package jp.obtenor.app.cocoppa.home.customwallpaper.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

/**
 * Crops a wallpaper image: shows the picture given by "image-path", and on save cuts its centre
 * to the aspect aspectX:aspectY, scaled to outputX x outputY when "scale" is set. The result file
 * goes back as "image-path", with the caller's "wallpaper_mode".
 */
public class CropImage extends MonitoredActivity {

    /**
     * A fixed name, so each save in the temporary wallpaper directory replaces the previous
     * result.
     */
    public static final String RESULT_FILE = "cropped_wall.png";

    private Bitmap source;
    /**
     * A Handler binds to the Looper of the thread that creates it, here the one that builds the
     * activity, so posted work runs there rather than on whatever thread runs the save Runnable.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        // A missing extra or a file that cannot be decoded leaves source null, and the activity
        // ends at once as cancelled, so crop never works on a null bitmap.
        source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        ImageView image = new ImageView(this);
        // This preview only fills the screen; the area that is saved is worked out separately in
        // crop.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(source);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        buttons.addView(cancel);
        buttons.addView(save);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    /** The centre of the picture at the wanted aspect, scaled to the wanted size. */
    Bitmap crop() {
        Intent in = getIntent();
        int aspectX = in.getIntExtra("aspectX", 0);
        int aspectY = in.getIntExtra("aspectY", 0);
        int outX = in.getIntExtra("outputX", 0);
        int outY = in.getIntExtra("outputY", 0);
        // Without a usable aspect, the picture's own width and height serve as the ratio, so the
        // crop covers the whole picture.
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = source.getWidth();
            aspectY = source.getHeight();
        }
        // When no output size is given, or scale is false, the size becomes the largest centred
        // area of that aspect: for a 1000x800 picture and aspect 9:16, the ratio 0.5625 is below
        // 1.25, so outY is 800 and outX rounds to 450.
        if (outX <= 0 || outY <= 0 || !in.getBooleanExtra("scale", true)) {
            float ratio = (float) aspectX / aspectY;
            if ((float) source.getWidth() / source.getHeight() > ratio) {
                outY = source.getHeight();
                outX = Math.round(outY * ratio);
            } else {
                outX = source.getWidth();
                outY = Math.round(outX / ratio);
            }
        }
        return BitmapUtils.cropCenter(new Matrix(), source, outX, outY, true);
    }

    private void onSaveClicked() {
        BitmapUtils.showProgressAndRun(this, null, null, new Runnable() {
            @Override
            public void run() {
                final File out = new File(StoragePaths.getTmpWallpaperDir(), RESULT_FILE);
                final boolean saved = BitmapSaver.save(crop(), out.getPath());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            Intent result = new Intent();
                            result.putExtra("image-path", out.getPath());
                            // The caller's wallpaper_mode goes back unchanged, or 1 when it sent
                            // none.
                            result.putExtra("wallpaper_mode", getIntent().getIntExtra("wallpaper_mode", 1));
                            setResult(RESULT_OK, result);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }, handler);
    }
}
