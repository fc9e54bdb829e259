/*
 * RadioButton measured with its width spec in both directions, so the parent's height constraint
 * is never used.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton with width = height
 */
public class SquareRadioButton extends RadioButton {
  public SquareRadioButton(final Context context) {
    super(context);
  }

  public SquareRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * An exact width of 120 px gives both dimensions an exact 120 px spec; an AT_MOST width applies
   * the same bound to the height.
   */
  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
