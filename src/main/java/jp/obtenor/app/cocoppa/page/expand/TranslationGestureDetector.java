package jp.obtenor.app.cocoppa.page.expand;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows one finger across touch events and reports begin, move and end of the drag to the
 * listener. getX and getY give the position of the finger being followed.
 */
public class TranslationGestureDetector {

	private final TranslationGestureListener mListener;
	private int mPointerId = -1;
	private float mX, mY;

	public TranslationGestureDetector(TranslationGestureListener listener) {
		mListener = listener;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				follow(event, 0);
				mListener.onTranslationBegin(this);
				break;
			case MotionEvent.ACTION_MOVE:
				int index = event.findPointerIndex(mPointerId);
				if (index >= 0) {
					mX = event.getX(index);
					mY = event.getY(index);
					mListener.onTranslation(this);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When the followed finger lifts, the drag goes on with another finger from its place.
				if (event.getPointerId(event.getActionIndex()) == mPointerId) {
					follow(event, event.getActionIndex() == 0 ? 1 : 0);
					mListener.onTranslationBegin(this);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mX = event.getX();
				mY = event.getY();
				mPointerId = -1;
				mListener.onTranslationEnd(this);
				break;
		}
		return true;
	}

	private void follow(MotionEvent event, int index) {
		mPointerId = event.getPointerId(index);
		mX = event.getX(index);
		mY = event.getY(index);
	}
}
