/*
 * Supplies a live wallpaper whose engine fills its surface with one solid colour taken from the
 * live_wallpaper colour resource. The service only hands out engines. Each engine draws a single
 * frame when its surface is created and does not redraw on visibility, offset, size or touch
 * changes, so the colour stays until the surface is created again.
 */
package jp.obtenor.app.cocoppa.home.livewallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import jp.obtenor.app.cocoppa.R;

public class LiveWallpaper extends WallpaperService {
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new LiveEngine();
    }

    /**
     * One engine per wallpaper instance; its constructor sets up a rounded, anti-aliased white
     * stroke paint of width 2.
     */
    class LiveEngine extends Engine {
        private final Paint paint = new Paint();

        LiveEngine() {
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        /**
         * This is the only place a frame is drawn: painting happens once, right after the surface
         * exists and can be locked.
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        /**
         * Locks the surface canvas, paints the background and posts it. lockCanvas can return null
         * when the surface is not ready, and then nothing is drawn or posted. The finally block
         * makes sure a canvas that was locked is unlocked and posted even if drawing throws, so
         * later lock calls are not blocked.
         */
        void drawFrame() {
            Canvas c = null;
            SurfaceHolder holder = getSurfaceHolder();
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    drawBackground(c);
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        /**
         * drawColor fills the canvas with the resource colour; the save/restore pair leaves the
         * canvas state as it was before the call.
         */
        void drawBackground(Canvas c) {
            c.save();
            c.drawColor(getResources().getColor(R.color.live_wallpaper));
            c.restore();
        }
    }
}
