/*
 * Draws a translucent dark overlay over its children with a circular hole and an indicator image.
 * The hole sits at three eighths of the width and seven twelfths of the height. Each dispatchDraw
 * paints the overlay into an offscreen bitmap, copies it onto the real canvas, and then lets super
 * draw the children above it. type 0 adds a round bubble scaled around the hole plus the bottom
 * indicator, and other types draw only the top indicator. initialize does its work once, when
 * called from either constructor.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import jp.obtenor.app.cocoppa.home.R;

public class CoachmarkOverlapView extends FrameLayout {

	private int[] center;
	// 透明度
	private int alpha = 255;

	private boolean initialized;

	// 丸吹き出し
	private Drawable bubbleDrawable;
	private Drawable indicatorDrawable;

	private int bubbleSize;

	// 丸マーク
	private int indicatorSize;

	private Paint paint;
	private int type;

	private float strokeWidth;

	private int margin;

	public CoachmarkOverlapView(Context context) {
		super(context);
		initialize(null);

	}

	public CoachmarkOverlapView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initialize(null);
	}

	@SuppressLint("NewApi")
	void initialize(int[] key) {

		if (!initialized) {

			// The key array is replaced by a fresh two-element array further down, so the passed
			// value is not kept.
			center = key;

			Resources res = getContext().getResources();

			// Bitmap関連の初期化
			bubbleDrawable = res.getDrawable(R.drawable.coachmark_bubble_round);

			bubbleSize = res.getDimensionPixelSize(R.dimen.select_round_bubble_size);
			indicatorSize = res.getDimensionPixelSize(R.dimen.coachmark_mark_size);
			strokeWidth = res
					.getDimensionPixelSize(R.dimen.coachmark_circle_view_border_width);
			margin = res.getDimensionPixelSize(R.dimen.coachmark_option_msg_heigth);

			paint = new Paint();
			// A MULTIPLY paint with zero alpha yields zero alpha where it draws, so the circle
			// clears the dark fill.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			paint.setColor(Color.WHITE);
			paint.setAlpha(0x00);

			center = new int[2];

			initialized = true;
		}
	}

	public void setType(int key) {
		type = key;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (initialized) {
			DisplayMetrics dm = new DisplayMetrics();

			Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);

			// Integer math gives 3/8 of the width and 7/12 of the height; a 720x1200 view puts the
			// center at (270, 700).
			center[0] = getWidth() / 4 * 3 / 2;
			center[1] = getHeight() / 6 * 7 / 2;

			// 背景色を塗る
			c.drawColor(0xA0000000);

			if (type == 0) {
				drawOverlay(c, true);
				drawBottomIndicator(c);
			} else {
				drawOverlay(c, false);
				drawTopIndicator(c);
			}
			canvas.drawBitmap(bitmap, 0, 0, null);

			// Detaching the bitmap ends its use by the temporary canvas once it has been copied.
			c.setBitmap(null);
		}
		super.dispatchDraw(canvas);
	}

	private void drawTopIndicator(Canvas canvas) {
		int defaultIntrinsicWidth;
		int defaultIntrinsicHeight;
		int x = center[0];
		int y = center[1];

		indicatorDrawable = getResources().getDrawable(R.drawable.coachmark_indk_top);

		int minusHelf = indicatorSize;
		defaultIntrinsicWidth = indicatorDrawable.getIntrinsicWidth();
		defaultIntrinsicHeight = indicatorDrawable.getIntrinsicHeight();

		if (x > -1 && y > -1) {
			// The image ends indicatorSize above and starts indicatorSize left of the center,
			// placing it up and to the left of the circle.
			indicatorDrawable.setBounds(x - minusHelf, y - defaultIntrinsicHeight
					- minusHelf, x + defaultIntrinsicWidth - minusHelf, y - minusHelf);

			indicatorDrawable.draw(canvas);

		}
	}

	private void drawBottomIndicator(Canvas canvas) {

		int defaultIntrinsicWidth;

		int defaultIntrinsicHeight;

		int x = center[0];
		int y = center[1];

		// The bottom image is reloaded on every draw, replacing whatever drawable the field held.
		indicatorDrawable = getResources().getDrawable(
				R.drawable.coachmark_indk_bottom);

		int fixpos = indicatorSize / 4;

		defaultIntrinsicWidth = indicatorDrawable.getIntrinsicWidth();

		defaultIntrinsicHeight = indicatorDrawable.getIntrinsicHeight();

		if (x > -1 && y > -1) {

			// The image is offset down and right from the center by a quarter of indicatorSize on
			// both axes.
			indicatorDrawable.setBounds(x + fixpos, y + fixpos, x
					+ defaultIntrinsicWidth + fixpos, y + defaultIntrinsicHeight
					+ fixpos);

			indicatorDrawable.draw(canvas);

		}
	}

	private void drawOverlay(Canvas canvas, boolean isBubble) {

		float scale = strokeWidth / bubbleSize;

		// Both bubble dimensions are scaled by strokeWidth/bubbleSize, keeping the drawable's
		// proportions around the circle.
		int sw = (int) (bubbleDrawable.getIntrinsicWidth() * scale);

		int sh = (int) (bubbleDrawable.getIntrinsicHeight() * scale);

		int x = center[0];
		int y = center[1];

		if (x > -1 && y > -1) {
			// 背景を抜く
			canvas.drawCircle(x, y, strokeWidth, paint);

			if (isBubble) {

				bubbleDrawable
						.setBounds(x - sw / 2, y - sh / 2, x + sw / 2, y + sh / 2);

				bubbleDrawable.setAlpha(alpha);

				bubbleDrawable.draw(canvas);

			}
		}
	}

}
