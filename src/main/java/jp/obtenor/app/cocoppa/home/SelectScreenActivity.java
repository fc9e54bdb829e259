/*
 * Lets the user pick one of several screen images and returns the chosen index. onCreate reads
 * saved wallpaper file paths from shared preferences, keys them by a digit in each file name, then
 * waits for the container's first layout to learn its height. That layout builds one cell per
 * bitmap held by the application, sized to the container height with the bitmap's aspect ratio,
 * and overlays a downsampled wallpaper thumbnail when one is stored for that index. Tapping a cell
 * moves the highlight and the selection. The decide button returns the selection under
 * "select_screen" with RESULT_OK, and back returns RESULT_CANCELED.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;

/**
 * 指定画面選択アイコン
 * 
 */
public class SelectScreenActivity extends Activity {
    /**
     * Index of the highlighted cell; it starts at 0 to match the first cell, which is highlighted
     * when built.
     */
    private int selectedIndex = 0;
    /**
     * Size of the most recently built cell, used by loadThumbnail as its target size; both stay 0
     * until the first layout pass.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Wallpaper file paths keyed by screen index, filled from the "wallpaper" preference set.
     */
    private HashMap<Integer, String> wallpapers = new HashMap<Integer, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_screen);

        SharedPreferences preferences = getSharedPreferences(
                ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        Set<String> memo = preferences.getStringSet("wallpaper", null);
        // データがある場合は読み込む
        if (memo != null) {
            for (String string : memo) {
                try {
                    // The index is the character five from the end, the digit before a
                    // four-character extension: "/x/wall3.jpg" gives 3. So only indices 0 to 9 are
                    // found, and names that are too short or have no digit there throw and are
                    // skipped. When two paths share a digit, the one the set yields last wins.
                    int index = Integer.valueOf("" + string.charAt(string.length() - 5));
                    wallpapers.put(index, string);

                } catch (Exception e) {
                }
            }
        }

        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                SelectScreenActivity.this.finish();
            }
        });

        findViewById(R.id.decidebutton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("select_screen", selectedIndex);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                SelectScreenActivity.this.finish();
            }
        });

        final LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Cells are built here rather than directly in onCreate because their size comes from the
        // container height, which is known only after layout.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener stays registered, so this check stops later layout passes from
                // adding the cells again.
                if (container.getChildCount() > 0) {
                    return;
                }
                ArrayList<Bitmap> bitmaps = ((MyApplication)getApplication()).getBitmaps();
                for (int i = 0; i < bitmaps.size(); i++) {
                    final int position = i;
                    final Bitmap bitmap = bitmaps.get(i);
                    
                    View view = inflater.inflate(R.layout.cell_select_screen, null);
                    
                    ClickableImageView imageView = (ClickableImageView) view
                            .findViewById(R.id.imageView);
                    int imageViewHeight = container.getHeight();
                    // The width keeps the bitmap's aspect ratio at the container height; for
                    // example a 400 px container and a 720x1280 bitmap give 400*720/1280 = 225 px.
                    int imageViewWidth = (int) ((float) imageViewHeight * bitmap.getWidth()
                            / bitmap.getHeight());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.height = imageViewHeight - 1;
                    params.width = imageViewWidth;
                    if (i == 0) {
                        view.findViewById(R.id.view2).setBackgroundColor(
                                getResources().getColor(R.color.po_theme_color));
                    }
                    // Set before loadThumbnail below, so the thumbnail is scaled to this cell's
                    // size.
                    imageWidth = imageViewWidth;
                    imageHeight = imageViewHeight;
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectedIndex = position;

                            // Repaints the highlight strip of every cell and gives the theme color
                            // only to the tapped one, so exactly one cell is marked.
                            for (int j = 0; j < container.getChildCount(); j++) {
                                container
                                        .getChildAt(j)
                                        .findViewById(R.id.view2)
                                        .setBackgroundColor(
                                                (j == selectedIndex) ? getResources().getColor(
                                                        R.color.po_theme_color)
                                                        : Color.TRANSPARENT);
                            }
                        }
                    });
                    ImageView thumbView = (ImageView) view.findViewById(R.id.thumb);
                    // Shares the main image's params, so the thumbnail covers the same area.
                    thumbView.setLayoutParams(params);

                    String filename;
                    if (wallpapers != null) {
                        filename = wallpapers.get(i);
                    } else {
                        filename = null;
                    }

                    // A missing or unreadable thumbnail only prints its exception; the cell is
                    // still added with just the bitmap.
                    try {
                        if (filename != null && !filename.isEmpty()) {
                            thumbView.setImageBitmap(loadThumbnail(filename));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    container.addView(view);
                }
            }

        });
    }

    /**
     * Reads only the file's dimensions first, then halves them while both halves stay at least
     * imageWidth by imageHeight, doubling the sample size each time. For a 1080x1920 file and a
     * 200x356 cell, 540x960 and 270x480 pass and 135 falls below 200, so the file is decoded at
     * scale 4 (270x480).
     */
    private Bitmap loadThumbnail(String filename) throws FileNotFoundException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        int width = options.outWidth;
        int height = options.outHeight;

        int scale = 1;
        while (true) {
            if ((width / 2) < imageWidth || (height / 2) < imageHeight) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        // Bitmapを読み込み、縮尺する
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = scale;
        opt.inPurgeable = true; // デコード中のメモリ使用量を最小化する
        Bitmap bitmap = BitmapFactory.decodeFile(filename, opt);

        // The result always matches the cell size exactly, so any aspect difference between file
        // and cell is absorbed by stretching.
        return Bitmap.createScaledBitmap(bitmap,imageWidth,imageHeight,true);
    }
}
