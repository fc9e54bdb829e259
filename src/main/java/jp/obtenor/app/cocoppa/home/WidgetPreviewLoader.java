/*
 * Renders a preview bitmap for each installed app widget, and for add-on items outside product
 * mode, and saves each one as a PNG named after the provider class in the widget preview cache
 * directory. run walks the providers, checks their spans against the grid size from
 * AppComparators, and calls renderPreview. renderPreview either draws the provider's own preview
 * image or builds a tiled placeholder with the app icon, then scales the result so its longer side
 * is at most widget_preview_max_width. Canvas, Rect and Paint objects used while rendering come
 * from per-thread pools held by weak references.
 */
package jp.obtenor.app.cocoppa.home;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.backup.ThemeRegistry;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

/**
 * Renders previews of the installed widgets and saves them as PNG files.
 */
public class WidgetPreviewLoader implements Runnable {
    private static final String TAG = WidgetPreviewLoader.class.getSimpleName();

    /**
     * Used for the widget manager, resources, the package manager and the icon cache lookup.
     */
    Context context;

    /**
     * Gives each thread its own instance, held weakly so the garbage collector can reclaim it; get
     * creates a new one when this thread has none or the old one was collected.
     */
    abstract class ObjectPool<T> {
        private ThreadLocal<WeakReference<T>> instances = new ThreadLocal<WeakReference<T>>();
        
        public void setInstance(T obj) {
            instances.set(new WeakReference<T>(obj));
        }
        
        public T get() {
            WeakReference<T> ref = instances.get();
            T obj;
            if (ref == null) {
                // If create returns null, a reference to null is stored and null is returned, so
                // callers must handle that case.
                obj = create();
                instances.set(new WeakReference<T>(obj));
            } else {
                obj = ref.get();
                if (obj == null) {
                    obj = create();
                    instances.set(new WeakReference<T>(obj));
                }
            }
            return obj;
        }
        
        abstract T create();
    }

    class CanvasPool extends ObjectPool<Canvas> {
        @Override
        protected Canvas create() {
            return createCanvas();
        }

        protected Canvas createCanvas() {
            return new Canvas();
        }
    };
    
    CanvasPool canvasPool = new CanvasPool();

    class RectPool extends ObjectPool<Rect> {
        @Override
        protected Rect create() {
            return createRect();
        }

        protected Rect createRect() {
            return new Rect();
        }
    }
    /**
     * Two separate pools, so the source and destination rects are distinct objects.
     */
    RectPool srcRectPool = new RectPool();
    RectPool dstRectPool = new RectPool();

    class PaintPool extends ObjectPool<Paint> {
        @Override
        protected Paint create() {
            return createPaint();
        }

        protected Paint createPaint() {
            // Returns null, so renderPreview builds the filtered Paint itself and registers it
            // with setInstance.
            return null;
        }
    }

    PaintPool paintPool = new PaintPool();
    
    /**
     * Fraction of the icon size used as the margin on each side when deciding whether the
     * placeholder icon must shrink.
     */
    private final float paddingRatio = 0.25f;
    
    public WidgetPreviewLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // A runtime failure for one item is logged and the pass continues with the next one.
        try {
            // Render previews of the installed widgets
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();
            for (AppWidgetProviderInfo info : widgets) {
                AppLog.debug(TAG, "Widget " + info.provider + " load preview");
                // Providers with a zero or negative minimum size are only logged, never rendered.
                if (info.minWidth > 0 && info.minHeight > 0) {
                    // アプリウィジェット最小サイズ
                    int[] appwidgetRes = Launcher.getWidgetMinSpan(context, info);
                    // ホームウィジェットサイズ
                    int[] homewidgetRes = Launcher.getWidgetSpan(context, info);
                    // The smaller of the two span calculations must be positive and fit the grid
                    // from AppComparators, otherwise the widget is skipped.
                    int minSpanX = Math.min(appwidgetRes[0], homewidgetRes[0]);
                    int minSpanY = Math.min(appwidgetRes[1], homewidgetRes[1]);
                    AppLog.debug(TAG, "minSpanX = " + minSpanX + ";  minSpanY = " + minSpanY);
                    // Ensure that all widgets we show can be added on a workspace of this size
                    if (minSpanX > AppComparators.getCellCountX() || minSpanX <= 0 || minSpanY > AppComparators.getCellCountY() || minSpanY <= 0) {
                        Log.e(TAG, "Widget " + info.provider + " can not fit on this device (" + info.minWidth + ", " + info.minHeight + ")");
                    } else {
                        // アプリウィジェットの最小サイズにしておく
                        try {
                            // Rendered at the app widget's minimum span, which affects only the
                            // placeholder size when the provider has no preview image.
                            Bitmap preview = renderPreview(info.provider, info.previewImage, info.icon, appwidgetRes[0], appwidgetRes[1]);
                            // Providers whose class name ThemeRegistry reports as installed are
                            // rendered but not saved.
                            if (preview != null && ! ThemeRegistry.isInstalled(info.provider.getClassName())) {
                                BitmapSaver.save(preview, StoragePaths.getWidgetPreviewCacheDir() + "/" +  info.provider.getClassName() + ".png");
                                preview.recycle();
                            }
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Widget " + info.provider + " preview failed", e);
                        }
                    }
                } else {
                    Log.e(TAG,  "Widget " + info.provider + " has invalid dimensions (" + info.minWidth + ", " + info.minHeight + ")");
                }
            }

            // アドオンウィジェット
            if (! ThemerPrefs.isProductMode()) {
                for (HomeItem item : ThemeRegistry.createItemList()) {
                    try {
                        // Add-on items pass their icon resource both as the preview image and as
                        // the icon, with a 1x1 span.
                        Bitmap preview = renderPreview(item.getComponentName(), item.getIconResId(), item.getIconResId(), 1, 1);
                        if (preview != null) {
                            BitmapSaver.save(preview, StoragePaths.getWidgetPreviewCacheDir() + "/" +  item.getComponentName().getClassName() + ".png");
                            preview.recycle();
                        }
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Widget " + item.getComponentName() + " preview failed", e);
                    }
                }
            }
            
            // Requests a collection after the many bitmaps created and recycled in this pass.
            System.gc();
        } catch (RuntimeException e) {
            Log.e(TAG, "Widget preview pass failed", e);
        }
    }

    /**
     * ウィジェットのプレビューを生成
     * 
     * @param provider Provider of the widget
     * @param previewImage Resource id of the preview image
     * @param iconId Id of icon for generated preview
     * @param cellHSpan Horizontal span
     * @param cellVSpan Vertical span
     */
    Bitmap renderPreview(ComponentName provider, int previewImage, int iconId, int cellHSpan, int cellVSpan) {
        final String pkgName = provider.getPackageName();
        final IconCache cache = ((MyApplication) context
                .getApplicationContext()).getHomeState();

        final Resources r = context.getResources();
        // Used as the limit for the longer side; a zero or negative value falls back to 120 px.
        int maxPreviewWidth = r.getDimensionPixelSize(R.dimen.widget_preview_max_width);
        if (maxPreviewWidth <= 0)
        	maxPreviewWidth = 120;
        
        Bitmap preview = null;

        // 1. Load a bitmap representing the widget preview. If none exists, then
        // generate one from tiles and the application icon.

        // Load the preview image if possible
        Drawable drawable = null;
        if (previewImage != 0) {
            // Loaded from the provider's package; a missing drawable is only logged and the
            // placeholder path is taken.
            drawable = context.getPackageManager().getDrawable(pkgName, previewImage, null);
            if (drawable == null) {
                Log.w(TAG, "Can't load widget preview drawable 0x" +
                        Integer.toHexString(previewImage) + " for provider: " + provider);
            }
        }

        int bitmapWidth;
        int bitmapHeight;
        Bitmap defaultPreview = null;
        // Decides both where the size comes from and how step 5 draws: the loaded drawable
        // directly, or the scaled placeholder.
        boolean widgetPreviewLoaded = (drawable != null);
        if (widgetPreviewLoaded) {
            bitmapWidth = drawable.getIntrinsicWidth();
            bitmapHeight = drawable.getIntrinsicHeight();
        } else {

            // Generate a preview image if we couldn't load one
            if (cellHSpan < 1) cellHSpan = 1;
            if (cellVSpan < 1) cellVSpan = 1;

            BitmapDrawable previewDrawable = (BitmapDrawable) context.getResources()
                    .getDrawable(R.drawable.widget_tile);
            final int previewWidth = previewDrawable.getIntrinsicWidth();
            final int previewHeight = previewDrawable.getIntrinsicHeight();
            // The placeholder is the tile repeated once per cell, e.g. a 60x60 tile with spans 2x1
            // gives a 120x60 bitmap.
            bitmapWidth = previewWidth * cellHSpan;
            bitmapHeight = previewHeight * cellVSpan;

            defaultPreview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas c = canvasPool.get();
            c.setBitmap(defaultPreview);
            previewDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
            previewDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            previewDrawable.draw(c);
            c.setBitmap(null);

            // Draw the icon centered in the first tile
            float iconSize = DensityUtil.dpToPx(48.0);
            // The icon shrinks only when the smaller side cannot hold it plus a quarter-size
            // margin on each side; e.g. a 96 px icon needs 96 + 2*24 = 144 px, so a 60 px side
            // gives scale 60/144 and a 40 px icon.
            int minOffset = (int) (iconSize * paddingRatio);
            float minSize = iconSize + 2 * minOffset;
            int smallestSide = Math.min(bitmapWidth, bitmapHeight);
            float iconScale = Math.min((float) smallestSide / minSize, 1f);

            try {
                // Centres the icon in the first tile rather than in the whole bitmap; with a 60 px
                // tile and a 40 px icon the offset is 10.
                int hoffset = (int) ((previewWidth - iconSize * iconScale) / 2);
                int yoffset = (int) ((previewHeight - iconSize * iconScale) / 2);
                final Resources packageResources = context.getResources();
                drawable = null;
                // Non-positive icon ids, and a missing icon resource caught below, leave the tiled
                // placeholder without an icon instead of failing the preview.
                if( iconId>0 ) {
                    drawable = cache.loadDrawableFromPackage(pkgName, iconId);
                }
                    if( drawable != null ) {
                        drawDrawable(
                                drawable, defaultPreview,
                                hoffset, yoffset, (int) (iconSize * iconScale), (int) (iconSize * iconScale));
                    }
                    
            } catch (Resources.NotFoundException e) {
            }
        }

        // 2. Calculate the size of the bitmap that we want to save.
        int previewWidth = bitmapWidth;
        int previewHeight = bitmapHeight;

        // 3. Scale the bitmap to our target size. Only scale down, never scale up.
        if (previewWidth >= previewHeight) {
            // Scales so the longer side is at most maxPreviewWidth while keeping proportions; e.g.
            // 480x240 with a 120 limit gives scale 0.25 and 120x60, while 100x80 is left alone.
            float scale = previewWidth > maxPreviewWidth ? ((float) maxPreviewWidth / previewWidth) : 1f;
            if (scale != 1) {
                previewWidth = (int) (previewWidth * scale);
                previewHeight = (int) (scale * previewHeight);
            }
        } else {
        	// Portrait case: e.g. 100x300 gives scale 0.4 and 40x120.
        	float scale = previewHeight > maxPreviewWidth ? ((float) maxPreviewWidth / previewHeight) : 1f;
            if (scale != 1) {
                previewHeight = (int) (previewHeight * scale);
                previewWidth = (int) (scale * previewWidth);
            }
        }
        // Guards against non-positive sizes, such as a drawable without an intrinsic size
        // reporting -1, by using half the limit, e.g. 60 px for a 120 limit.
        if (previewHeight <= 0)previewHeight = maxPreviewWidth / 2;
        if (previewWidth <= 0)previewWidth = maxPreviewWidth / 2;

        // 4. We are almost ready to render the widget. We create the Bitmap which will
        // be used to draw and render our widget into.
        try {
            // ARGB_4444 uses two bytes per pixel, half of ARGB_8888.
            preview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            // Bitmap.createBitmap() can throw an exception if the bitmap is too big.
            // Fall back to a small fixed size.
            previewHeight = previewWidth = 100;
            preview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_4444);
        }

        // 5. Draw the preview into the target bitmap.

        if (widgetPreviewLoaded) {
            // 5a. Draw the loaded preview image
            drawDrawable(drawable, preview, 0, 0, previewWidth, previewHeight);
        } else {
            // 5b. No widget preview loaded, so we are going to scale our bitmap preview of it

            Canvas c = canvasPool.get();
            Rect src = srcRectPool.get();
            Rect dst = dstRectPool.get();
            // The pooled canvas, rects and paint belong to the current thread, so reusing them
            // here does not race with other threads.
            c.setBitmap(preview);
            // We render the bitmap
            src.set(0, 0, defaultPreview.getWidth(), defaultPreview.getHeight());
            dst.set(0, 0, previewWidth, previewHeight);
            Paint p = paintPool.get();
            // PaintPool never creates a Paint, so the first call on each thread, or the first
            // after the weak reference is cleared, builds a filtering Paint and stores it.
            if (p == null) {
                p = new Paint();
                p.setFilterBitmap(true);
                paintPool.setInstance(p);
            }
            // Stretches the whole placeholder into the target size with bitmap filtering.
            c.drawBitmap(defaultPreview, src, dst, p);
            c.setBitmap(null);
        }
        // The placeholder is only an intermediate; the returned preview belongs to the caller, and
        // run recycles it after saving.
        if (defaultPreview!=null)defaultPreview.recycle();
        return preview;
    }

    private void drawDrawable(Drawable d, Bitmap b, int x, int y, int w, int h) {
        drawDrawableScaled(d, b, x, y, w, h, 1f);
    }

    private void drawDrawableScaled(
            Drawable d, Bitmap b, int x, int y, int w, int h, float scale) {

        if (b != null) {
            // Draws through a new canvas on each call rather than the pool; bounds are copied and
            // restored so a shared drawable keeps its original bounds.
            Canvas c = new Canvas(b);
            // With scale 1, as drawDrawable passes, coordinates are unchanged.
            c.scale(scale, scale);
            Rect oldBounds = d.copyBounds();
            d.setBounds(x, y, x + w, y + h);
            d.draw(c);
            d.setBounds(oldBounds); // Restore the bounds
            c.setBitmap(null);
        }
    }
}
