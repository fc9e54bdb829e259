/*
 * FrameLayout whose height is measured with the same spec as its width.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {
  public SquareLayout(Context context) {
    super(context);
  }

  public SquareLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Passing the width spec as the height spec ignores the parent's height constraint: an exact
   * width of 300 px also gives an exact height of 300 px.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // make a square layout
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
