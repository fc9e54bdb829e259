/*
 * Draws a translucent dark overlay over its children with a rounded-rectangle hole and an
 * indicator image. The hole is centered horizontally and sits at five twelfths of the height. On
 * each dispatchDraw the overlay is painted into an offscreen bitmap, copied onto the real canvas,
 * and then super draws the children on top. type 0 adds a full-width bubble and the bottom
 * indicator, and any other type draws the top indicator with no bubble. initialize runs its body
 * only once, from either constructor.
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
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import jp.obtenor.app.cocoppa.home.R;

public class CoachmarkOddOverlapView extends FrameLayout {

	private int[] center;
	// 透明度
	private int alpha = 255;

	private boolean initialized;

	// 吹き出し
	private Drawable bubbleDrawable;
	private Drawable indicatorDrawable;

	private int bubbleSize;

	// 丸マーク
	private int indicatorSize;

	private Paint paint;
	private int type;

	private float strokeWidth;

	private int margin;

	public CoachmarkOddOverlapView(Context context) {
		super(context);
		initialize(null);

	}

	public CoachmarkOddOverlapView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initialize(null);
	}

	@SuppressLint("NewApi")
	void initialize(int[] key) {

		if (!initialized) {

			// The key array is replaced by a fresh two-element array further down, so the value
			// passed in does not remain as the center.
			center = key;

			Resources res = getContext().getResources();

			// Bitmap関連の初期化
			bubbleDrawable = res
					.getDrawable(R.drawable.coachmark_bubble_bottom);

			bubbleSize = res
					.getDimensionPixelSize(R.dimen.coachmark_odd_bubble_size);
			indicatorSize = res
					.getDimensionPixelSize(R.dimen.coachmark_mark_size);
			strokeWidth = res
					.getDimensionPixelSize(R.dimen.coachmark_odd_view_border_width);
			margin = res
					.getDimensionPixelSize(R.dimen.coachmark_option_msg_heigth);

			paint = new Paint();
			// MULTIPLY with a zero-alpha source gives zero alpha, so shapes drawn with this paint
			// clear the dark fill underneath and punch a hole.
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

			// A new bitmap the size of the measured view is allocated on every draw.
			Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);

			center[0] = getWidth() / 2;
			// Integer math puts the center at half the width and 5/12 of the height; a 720x1200
			// view gives (360, 500).
			center[1] = getHeight() / 6 * 5 / 2;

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

			c.setBitmap(null);
		}
		super.dispatchDraw(canvas);
	}

	private void drawTopIndicator(Canvas canvas) {
		int defaultIntrinsicWidth;
		int defaultIntrinsicHeight;
		int x = center[0];
		int y = center[1];

		indicatorDrawable = getResources().getDrawable(
				R.drawable.coachmark_indk_top);

		int minusHelf = indicatorSize;
		defaultIntrinsicWidth = indicatorDrawable.getIntrinsicWidth();
		defaultIntrinsicHeight = indicatorDrawable.getIntrinsicHeight();

		if (x > -1 && y > -1) {
			// The image ends indicatorSize above the center and starts indicatorSize to its left,
			// so it sits above the hole.
			indicatorDrawable.setBounds(x - minusHelf, y - defaultIntrinsicHeight
					- minusHelf, x + defaultIntrinsicWidth - minusHelf, y
					- minusHelf);

			indicatorDrawable.draw(canvas);

		}
	}

	private void drawBottomIndicator(Canvas canvas) {

		int defaultIntrinsicWidth;

		int defaultIntrinsicHeight;

		int x = center[0];
		int y = center[1];

		// Any drawable already held in indicatorDrawable is reused; the bottom image is loaded
		// only while the field is still null.
		if (indicatorDrawable == null) {

			indicatorDrawable = getResources().getDrawable(
					R.drawable.coachmark_indk_bottom);
		}

		int fixpos = indicatorSize / 4;

		defaultIntrinsicWidth = indicatorDrawable.getIntrinsicWidth();

		defaultIntrinsicHeight = indicatorDrawable.getIntrinsicHeight();

		if (x > -1 && y > -1) {

			// The image starts at the center's y and is shifted right by a quarter of
			// indicatorSize.
			indicatorDrawable.setBounds(x + fixpos, y, x + defaultIntrinsicWidth
					+ fixpos, y + defaultIntrinsicHeight);

			indicatorDrawable.draw(canvas);

		}
	}

	private void drawOverlay(Canvas canvas, boolean isBubble) {

		float scale = strokeWidth / bubbleSize;

		int sw = getWidth();

		// Only the bubble's height is scaled by strokeWidth/bubbleSize, while its width always
		// spans the view.
		int sh = (int) (bubbleDrawable.getIntrinsicHeight() * scale);

		int x = center[0];
		int y = center[1];

		if (x > -1 && y > -1) {
			// 背景を抜く
			int stroke = (int) strokeWidth;

			// The hole is six strokes wide and one stroke high around the center; with a stroke of
			// 40 at (360, 500) it covers (240, 480, 480, 520).
			canvas.drawRoundRect(new RectF(x - stroke * 3, y - stroke / 2, x
					+ stroke * 3, y + stroke / 2), 1, 1, paint);

			if (isBubble) {

				bubbleDrawable
						.setBounds(x - sw / 2, y - sh / 2, x + sw / 2, y + sh / 2);

				bubbleDrawable.setAlpha(alpha);

				bubbleDrawable.draw(canvas);

			}
		}
	}

}
