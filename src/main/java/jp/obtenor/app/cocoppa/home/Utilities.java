/*
 * Static helpers for icon bitmaps, dip conversion, notification-listener access, navigation-bar
 * detection and hiding the soft keyboard. The two icon helpers share sizes that initPaints reads
 * from the utilities_icon_size dimension the first time either one runs. drawIconToBitmap draws
 * through one shared canvas and rect, guarded by a lock on that canvas. The notification-access
 * dialog is kept in a static field so that its own click handler can dismiss it.
 */
package jp.obtenor.app.cocoppa.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.log.AppLog;

public final class Utilities {

    /**
     * All four stay -1 until initPaints runs; -1 is the marker the icon helpers check before first
     * use.
     */
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    private static int bitmapWidth = -1;
    private static int bitmapHeight = -1;
    /**
     * Last dialog shown by showNotificationAccessDialog; cleared when its description is tapped.
     */
    private static AlertDialog notificationDialog = null;

    private static final Paint blurPaint = new Paint();
    private static final Paint overlayPaint = new Paint();
    private static final Paint colorPaint = new Paint();
    private static final Paint grayPaint = new Paint();

    /**
     * Shared scratch objects, touched only inside the synchronized block of drawIconToBitmap.
     */
    private static final Rect scratchRect = new Rect();
    private static final Canvas scratchCanvas = new Canvas();

    
    static {
        // Applies dithering and bitmap filtering to everything drawn on the scratch canvas.
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Returns a Bitmap representing the thumbnail of the specified Bitmap.
     * The size of the thumbnail is the icon size dimension.
     * @param bitmap  The bitmap to get a thumbnail of.
     * @param context The application's context.
     * @return A thumbnail for the specified bitmap or the bitmap itself if it
     *         already has the thumbnail size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context) {
        if (bitmapWidth == -1) {
            initPaints(context);
        }

        // Generate thumbnail icon
        final int width = bitmapWidth;
        final int height = bitmapHeight;

        // These locals shadow the static fields: from here on bitmapWidth and bitmapHeight are the
        // source size, and width and height are the target icon size.
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        // Both branches scale to exactly the icon size, so any bitmap whose size differs is
        // resized without keeping its aspect ratio; e.g. 200x100 with a 96 px icon size becomes
        // 96x96, while a bitmap that is already 96x96 is returned as is.
        if (bitmapWidth > width && bitmapHeight > height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            if (bitmapWidth != width || bitmapHeight != height) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }

        return bitmap;
    }

    /**
     * Draws the drawable centered on a new bitmap of the icon size.
     *
     * @param icon The drawable to draw
     * @param c The application's context
     * @return A new Bitmap object containing the icon, the caller must
     *         be responsible for recycling this bitmap
     */
    public static Bitmap drawIconToBitmap(Drawable icon, Context c) {

        // Locking on scratchCanvas serialises use of the shared canvas and scratchRect across
        // threads.
        synchronized (scratchCanvas) {
            if (iconWidth == -1) {
                initPaints(c);
            }

            int width = iconWidth;
            int height = iconHeight;

            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // Targeting the display density makes the drawable's intrinsic size account for
                // screen density instead of reporting raw pixels.
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(c.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // Drawables without an intrinsic size report -1 and are drawn at the full icon size.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // There are intrinsic sizes.
                if (width < sourceWidth || height < sourceHeight) {
                    // It's too big, scale it down.
                    final float ratio = (float) sourceWidth / (float) sourceHeight;
                    // Keeps the aspect ratio by shrinking the shorter side; e.g. with a 96 px icon
                    // size a 192x96 source gives ratio 2, so height becomes 48 and width stays 96.
                    // A square source larger than the icon keeps the full icon size.
                    if (sourceWidth > sourceHeight) {
                        height = (int) ((float) width / ratio);
                    } else if (sourceHeight > sourceWidth) {
                        width = (int) ((float) height * ratio);
                    }
                } else if (sourceWidth < width && sourceHeight < height){
                    // It's small, use the size they gave us.
                    width = sourceWidth;
                    height = sourceHeight;
                }
            }

            final int bitmapWidth = Utilities.bitmapWidth;
            final int bitmapHeight = Utilities.bitmapHeight;

            Bitmap thumb = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = scratchCanvas;
            canvas.setBitmap(thumb);

            // Centres the icon; for the 96x48 case above, x = 0 and y = 24.
            final int x = (bitmapWidth - width) / 2;
            final int y = (bitmapHeight - height) / 2;

            // The drawable's own bounds are saved and restored, so drawing here leaves the
            // caller's bounds unchanged.
            scratchRect.set(icon.getBounds());
            icon.setBounds(x, y, x + width, y + height);
            icon.draw(canvas);
            icon.setBounds(scratchRect);

            // Detaches the new bitmap so the shared canvas keeps no reference to it.
            canvas.setBitmap(null);

            return thumb;
        }
    }

    private static void initPaints(Context c) {
        Resources resources = c.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;

        // Icon and output bitmap share one square size, so the centring offsets in
        // drawIconToBitmap are nonzero only when the drawn icon is smaller than that size.
        int iconSize = (int) resources.getDimension(R.dimen.utilities_icon_size);
        iconWidth = iconHeight = iconSize;
        bitmapWidth = bitmapHeight = iconSize;
        
        // The blur radius scales with density, e.g. 10 px at density 2.0.
        blurPaint.setMaskFilter(new BlurMaskFilter(5.0f * density, BlurMaskFilter.Blur.NORMAL));

        colorPaint.setColor(0xFFFF8E00);
        
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0.2 leaves colours mostly grey; together with alpha 0x88 the paint draws a
        // faded, desaturated image.
        cm.setSaturation(0.2f);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        grayPaint.setAlpha(0x88);
    }

    /**
     * Converts a dip value to a pixel value.
     *
     * @param resources Current resources to read the display metrics
     * @param value The dip value to convert into pixels
     *
     * @return A pixel value corresponding to the specified dip value.
     */
    public static int dipToPixels(final Resources resources , final int value) {
        // The result is truncated, e.g. 10 dip at density 1.5 gives 15 px, and 1 dip gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, resources.getDisplayMetrics());
    }
    
    
    public static boolean needsNotificationAccess(final Context context) {
    	// Listener access exists only from API 18, so older devices never report needing it.
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !isNotificationListenerEnabled(context);
    }

    private static boolean isNotificationListenerEnabled(final Context context) {
        String pkgName = context.getPackageName();
        // The secure setting lists the enabled listener components; a plain substring check on
        // this package name decides, and a missing setting counts as disabled.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
       if (flat != null) {
           return flat.contains(pkgName);
          }
       return false;
    }
    
    public static void showNotificationAccessDialog(final Context context) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View view = inflater.inflate(jp.obtenor.app.cocoppa.home.R.layout.dialog_alert, null);
       	AlertDialog.Builder builder = new AlertDialog.Builder(context);
       	builder.setView(view);

       	TextView description = (TextView)view.findViewById(R.id.dialog_alert_description);
       	// Tapping the description, not a dialog button, opens the system notification-listener
       	// settings and then dismisses and forgets the stored dialog.
       	description.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				context.startActivity(intent);
				if( notificationDialog!=null ) {
					notificationDialog.dismiss();
					notificationDialog = null;
				}
			}
       		
       	});

        // Overwrites any earlier stored dialog, so only the most recent one can be dismissed by
        // the click handler.
        notificationDialog = builder.create();
		notificationDialog.show();
		// Outside taps do not close the dialog, so it stays until the description is tapped or it
		// is cancelled some other way.
		notificationDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * アクティビティがナビゲーションバーを持つか
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean hasNavigationBar(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();

		// getMetrics reports the area available to the app without system decorations, while
		// getRealMetrics reports the full display; the same object is reused, so the first height
		// is saved before it is overwritten.
		display.getMetrics(realDisplayMetrics);

		int displayHeight = realDisplayMetrics.heightPixels;

		display.getRealMetrics(realDisplayMetrics);

		int realHeight = realDisplayMetrics.heightPixels;
		
		AppLog.debug("Launcher.Utilities", "displayheight=" + displayHeight + ";  realhight=" + realDisplayMetrics.heightPixels);

		// A taller real height means part of the screen is taken by a bar, e.g. 1920 real against
		// 1794 usable gives true. getRealMetrics needs API 17.
		return realHeight > displayHeight;
	}

	public static void hideKeyboard(Context ctx, View anchor) {

		// Does nothing when either argument is null, and any exception from the input method
		// service is swallowed.
		try {
			if (ctx != null) {
				InputMethodManager imm = (InputMethodManager) ctx
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (anchor != null) {
					imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			// ignore this exception
		}
	}


	static int[] debugColors = {Color.RED, Color.GREEN, Color.BLUE};
	static int flag = 0;

	static String lastKey = null;
	static String lastValue = null;

}
