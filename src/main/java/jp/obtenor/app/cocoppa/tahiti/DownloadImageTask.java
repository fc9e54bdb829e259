/*
 * Background task that empties and recreates the recommend/ folder under ISAI_DIR_PATH, then
 * downloads each item's image, turns it into a square icon with rounded corners and saves it under
 * the item's id through ISAIUtil. All work happens in doInBackground, which returns null and posts
 * no result. A failure on one item is logged and the loop moves on to the next.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient;
import jp.obtenor.app.cocoppa.tahiti.model.SearchItem;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class DownloadImageTask extends AsyncTask<Void, Integer, Bitmap> {

    private List<SearchItem> mList;

    public DownloadImageTask(Context context, List<SearchItem> list) {
        this.mList = list;
    }

    @Override
    protected Bitmap doInBackground(Void... unused) {
        // Removes the files directly inside recommend/ and then the folder itself, so mkdirs below
        // recreates it empty.
        File folder = new File(ISAIUtil.ISAI_DIR_PATH + "recommend/");
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            folder.delete();
        }
        folder.mkdirs();
        for (int i = 0; i < mList.size(); i++) {

            BitmapFactory.Options option = new BitmapFactory.Options();
            Bitmap bitmap = null;
            // A null bitmap, from a failed download or decode, skips the item without saving
            // anything.
            bitmap = ApiClient.decodeBitmapFromUrl(
                    mList.get(i).image, option);

            if (bitmap != null) {

                try {

                    // Scaling to ICON_WIDTH on both sides makes the icon square whatever the
                    // source's aspect ratio; false turns filtering off.
                    bitmap = Bitmap
                            .createScaledBitmap(
                                    bitmap, ISAIUtil.ICON_WIDTH,
                                    ISAIUtil.ICON_WIDTH, false);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);

                    // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle
                    // stays transparent.
                    Bitmap roundBitmap = Bitmap.createBitmap(ISAIUtil.ICON_WIDTH, ISAIUtil.ICON_WIDTH,
                            Bitmap.Config.ARGB_8888);
                    Canvas roundCanvas = new Canvas(roundBitmap);
                    roundCanvas.drawARGB(0, 0, 0, 0);

                    float density = 1f;
                    roundCanvas.drawColor(Color
                            .parseColor("#00000000"));

                    final int color = 0xffffffff;

                    final Rect rect = new Rect(0, 0, ISAIUtil.ICON_WIDTH, ISAIUtil.ICON_WIDTH);
                    final RectF rectF = new RectF(rect);

                    paint.setColor(color);
                    // Corner radius is 15 * 2.0 * density, which with density fixed at 1 gives 30
                    // pixels on each axis.
                    roundCanvas.drawRoundRect(rectF,
                            15 * 2.0f * density,
                            15 * 2.0f * density, paint);

                    // SRC_IN keeps the icon only where the white rounded rectangle was drawn,
                    // cutting off the corners; the mode is cleared again afterwards.
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_IN));
                    roundCanvas.drawBitmap(bitmap, rect, rectF,
                            paint);
                    paint.setXfermode(null);
                    ISAIUtil.saveBitmapToStorage(roundBitmap, Long.toString(mList.get(i).id));
                } catch (Exception e) {
                    Logger.logWarning(e);
                }

            }

        }

        return null;
    }

}
