/*
 * TextView that shrinks its text until it fits on one line and hides itself while it adjusts.
 * Every constructor and every measure pass call fitTextToSingleLine, which registers a
 * global-layout listener unless one is already pending. That listener lowers the text size by one
 * pixel per layout pass until getLineCount returns 1, then unregisters itself and shows the view.
 */
package jp.obtenor.app.cocoppa.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class SingleLineTextView extends TextView {
  /**
   * The pending layout listener, or null once the text has settled on one line; a non-null value
   * blocks a second registration.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mFitListener;

  public SingleLineTextView(final Context context) {
    super(context);
    fitTextToSingleLine();
  }

  public SingleLineTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    fitTextToSingleLine();
  }

  public SingleLineTextView(final Context context, final AttributeSet attrs, final
  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    fitTextToSingleLine();
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    fitTextToSingleLine();
  }



  @SuppressLint("NewApi")
    private void fitTextToSingleLine() {
      // onMeasure calls this on every measure; a listener is added only when none is pending. The
      // listener is removed when the text reaches exactly one line.
      if (mFitListener != null) {
        return;
      }
      mFitListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {
          int lines = getLineCount();
          // A count of 0 leaves the view hidden, with the listener still registered for a later
          // pass.
          if (lines == 0) {
            // Hide because of not line
            setVisibility(View.INVISIBLE);
          } else if (lines > 1) {
            // Hide until size done.
            setVisibility(View.INVISIBLE);

            // setTextSize requests a new layout, so this listener runs again; for example, 30 px
            // text on two lines becomes 29 px, then 28 px, until one line remains.
            float textSize = getTextSize();
              setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
          } else {
            // done! show it
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
              // removeOnGlobalLayoutListener exists only from JELLY_BEAN on; older releases need
              // the deprecated name.
              getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
              getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Clearing the field lets the next onMeasure register a new listener, so a later
            // measure pass is fitted again.
            mFitListener = null;
            setVisibility(View.VISIBLE);
          }
        }
      };
      getViewTreeObserver().addOnGlobalLayoutListener(mFitListener);

    }
}
