/*
 * Static image helpers used by the UI layer. roundCorners draws a source bitmap onto a fixed 144
 * by 144 transparent canvas through a rounded white mask, and roundIcon calls it with a radius of
 * 24. overlayFrame draws a bitmap and then a scaled frame resource onto a square sized from the
 * scaled density, and it recycles its inputs. The remaining helpers pick a background drawable
 * from a screen-height string, decode bitmaps from the asset manager, and choose between showing a
 * local resource and loading a URL through Picasso.
 */
package jp.obtenor.app.cocoppa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;

public class BitmapUtil {
    /**
    * 画像の角丸処理を行う
    */
    public static Bitmap roundIcon(Bitmap bitmap) {
        // The 24 is passed through unchanged and used as the corner radius in pixels of the 144
        // pixel output.
        return roundCorners(bitmap,24);
    }

    /**
    * 画像の角丸処理を行う
    */
    public static Bitmap roundCorners(Bitmap bitmap, float dp) {

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // The output is always 144 by 144, whatever the size of the input bitmap.
        Bitmap output = Bitmap.createBitmap(144,144, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawColor(Color.parseColor("#00000000"));

        // The source region is width by width from the top-left corner, and it is scaled into the
        // whole 144 square.
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(0, 0, 144, 144);

        // The opaque white mask must be drawn before the bitmap: with SRC_IN, source pixels
        // survive only where the mask already has alpha, so the corners stay transparent.
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(rectF, dp, dp, paint);

        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);

        return output;
    }

    /**
     * A blank value or "1136" gives bg_right, and "960" gives bg_center. Any other value gives
     * bg_left, so getBackgroundResId(1334) becomes "1334" and returns bg_left.
     */
    public static int getScreenBackgroundResId(String screenHeight) {
        if (StringUtil.isBlank(screenHeight) || screenHeight.equals("1136")) {
            return R.drawable.bg_right;
        } else if (screenHeight.equals("960")) {
            return R.drawable.bg_center;
        }

        return R.drawable.bg_left;
    }

    public static int getBackgroundResId(int height) {
        return getScreenBackgroundResId(String.valueOf(height));
    }

    public static Bitmap overlayFrame(Context context, Bitmap bitmap) {
        int sizeDp = 48;
        float density = MyApplication.getScaledDensity(context);
        // For example, a scaled density of 2.0 gives a 96 pixel square.
        final int size = (int) (sizeDp * density);

        // 描画用Bitmap生成
        final Bitmap dst = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Bitmapを使ってCanvas生成
        final Canvas canvas = new Canvas(dst);

        // 背景画像読み込み
        final Bitmap back = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.indicator_frame);
        final Bitmap backScaled = Bitmap.createScaledBitmap(back, size, size,
                true);
        // 画像合成
        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.drawBitmap(backScaled, 0, 0, null);
        // The caller's bitmap is recycled here as well, so callers must not use it after this
        // call.
        backScaled.recycle();
        bitmap.recycle();

        return dst;
    }

    public static Bitmap loadAssetBitmap(String path, BitmapFactory.Options opt) {
        InputStream is = null;
        try {
            is = MyApplication.getContext().getResources().getAssets()
                    .open(path.replace("assets/", ""));
            Bitmap bitmap;
            // When opt is null, the stream is decoded with default options.
            if (opt != null) {
                bitmap = BitmapFactory.decodeStream(is, null, opt);
            } else {
                bitmap = BitmapFactory.decodeStream(is);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 渡された画像情報をPicassoでロードします。
     */
    public static void loadImage(Context context, int resId, String url, ImageView imageView){
        // With no URL, a zero resId leaves the ImageView unchanged.
        if(TextUtils.isEmpty(url)){
            if(resId != 0){
                imageView.setImageResource(resId);
            }
        }else{
            // URL loads use RGB_565 and no fade; a non-zero resId serves as both the placeholder
            // and the error image.
            if(resId == 0) {
                PicassoProvider.getInstance(context).load(url).config(Bitmap.Config.RGB_565).noFade().into(imageView);
            } else {
                PicassoProvider.getInstance(context).load(url).config(Bitmap.Config.RGB_565).placeholder(resId).error(resId).noFade().into(imageView);
            }
        }
    }

}
