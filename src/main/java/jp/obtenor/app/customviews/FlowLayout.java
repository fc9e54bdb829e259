/*
 * Arranges children in lines that wrap when the next child would run past the available length, as
 * rows when orientation is 0 and as columns for any other value. onMeasure does all of the
 * placement work: it measures each visible child, decides where lines break, and stores each
 * child's top-left corner in its LayoutParams through setPosition. onLayout only reads those
 * stored corners, so it depends on a measure pass having run first. Spacing comes from a child's
 * own layout attributes when they are set, and otherwise from this layout's defaults read in
 * readAttributes. With debugDraw on, drawChild paints spacing and line-break markers over each
 * child.
 */
package jp.obtenor.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

  private int horizontalSpacing = 0;
  private int verticalSpacing = 0;
  /**
   * 0 lays lines out left to right as rows; any other value swaps the axes so that height is the
   * line length.
   */
  private int orientation = 0;
  private boolean debugDraw = false;

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return createDefaultLayoutParams();
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
    return createLayoutParams(attributeSet);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
    return createLayoutParams(layoutParams);
  }

  public FlowLayout(Context context) {
    super(context);
    readAttributes(context, null);
  }

  public FlowLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    readAttributes(context, attributeSet);
  }

  public FlowLayout(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    readAttributes(context, attributeSet);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Available space inside the padding; children are measured against these reduced sizes.
    int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
    int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    // Line length and its mode follow the flow direction: width for rows and height for columns.
    int lengthMode = widthMode;
    int maxSize = widthSize;

    if (orientation != 0) {
      lengthMode = heightMode;
      maxSize = heightSize;
    }

    int weightSum = 0;
    int lineThickness = 0;
    int lineThicknessWithoutSpacing = 0;
    int maxLength = 0;
    int offset = 0;
    int lineLength = 0;

    int count = this.getChildCount();

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);

      if (child.getVisibility() == View.GONE)
        continue;

      // An EXACTLY parent size becomes AT_MOST for children, so each child can take less space
      // than the whole layout instead of being forced to fill it.
      int childWidthMode = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode;
      int childHeightMode = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode;

      child.measure(MeasureSpec.makeMeasureSpec(widthSize, childWidthMode), MeasureSpec.makeMeasureSpec(heightSize, childHeightMode));

      FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) child.getLayoutParams();

      int spacingHorizontal = getHorizontalSpacing(layoutParams);
      int spacingVertical = getVerticalSpacing(layoutParams);
      int childLength = child.getMeasuredWidth();
      int childThickness = child.getMeasuredHeight();

      if (orientation != 0) {
        childLength = child.getMeasuredHeight();
        childThickness = child.getMeasuredWidth();
        // The spacings are swapped too, so from here on "horizontal" means along the line and
        // "vertical" means across it.
        spacingHorizontal = getVerticalSpacing(layoutParams);
        spacingVertical = getHorizontalSpacing(layoutParams);
      }

      // End of this child along the line, without its trailing spacing. With maxSize 100, spacing
      // 10 and widths 40, 40 and 40, the ends come out as 40 and 90, since lineLength is 50 and
      // then 100. The third child gives 130, which wraps.
      int newLine = lineLength + childLength;
      lineLength = newLine + spacingHorizontal;
      int lineThicknessCurrent = lineThickness;

      // A child wraps when it asks for a new line, or when its end overflows and the length is
      // bounded; trailing spacing is not counted, so an end of exactly maxSize still fits. A wrap
      // on the first child adds a lineThickness of 0 and so changes nothing.
      if (layoutParams.newLine || (lengthMode != MeasureSpec.UNSPECIFIED && (newLine > maxSize))) {
        lineThicknessWithoutSpacing = childThickness;
        lineThicknessCurrent = childThickness + spacingVertical;
        lineLength = spacingHorizontal + childLength;
        // The previous line's thickness already includes its cross spacing, so the next line
        // starts below that gap.
        offset += lineThickness;
        newLine = childLength;
      }

      lineThickness = Math.max(lineThicknessCurrent, spacingVertical + childThickness);
      // Thickness without the spacing, kept so that the total size gets no gap after the last
      // line.
      lineThicknessWithoutSpacing = Math.max(lineThicknessWithoutSpacing, childThickness);

      int x = 0;
      int y = 0;

      if (orientation == 0) {
        // newLine - childLength is the child's start along the line, so in the example the third
        // child wraps and starts at padding + 0.
        x = getPaddingLeft() + newLine - childLength;
        y = getPaddingTop() + offset;
      } else {
        x = getPaddingLeft() + offset;
        y = getPaddingTop() + newLine - childLength;
      }

      layoutParams.setPosition(x, y);
      maxLength = Math.max(maxLength, newLine);
      // Running total thickness: the start of the current line plus its thickest child.
      weightSum = offset + lineThicknessWithoutSpacing;
    }

    // モードごとに合わせた長さを設定
    if (orientation == 0)
      setMeasuredDimension(resolveSize(maxLength, widthMeasureSpec), resolveSize(weightSum, heightMeasureSpec));
    else
      setMeasuredDimension(resolveSize(weightSum, widthMeasureSpec), resolveSize(maxLength, heightMeasureSpec));
  }

  /**
   * Uses the child's own value unless it is UNSET (-1), in which case the layout default applies.
   */
  private int getVerticalSpacing(FlowLayout.LayoutParams layoutParams) {
    if (layoutParams.hasVerticalSpacing()) {
      return layoutParams.verticalSpacing;
    }

    return verticalSpacing;
  }

  private int getHorizontalSpacing(FlowLayout.LayoutParams layoutParams) {
    if (layoutParams.hasHorizontalSpacing()) {
      return layoutParams.horizontalSpacing;
    }

    return horizontalSpacing;
  }

  /**
   * The positions were computed in onMeasure relative to this view, so the passed bounds are not
   * needed.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = this.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) child.getLayoutParams();
      child.layout(layoutParams.x, layoutParams.y, layoutParams.x + child.getMeasuredWidth(), layoutParams.y + child.getMeasuredHeight());
    }
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    // Markers are drawn after the child, so they appear on top of it.
    boolean more = super.drawChild(canvas, child, drawingTime);
    drawDebugMarkers(canvas, child);
    return more;
  }

  /**
   * Returning false makes ViewGroup convert foreign params through
   * generateLayoutParams(ViewGroup.LayoutParams) before it adds the child.
   */
  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
    return layoutParams instanceof FlowLayout.LayoutParams;
  }

  protected FlowLayout.LayoutParams createDefaultLayoutParams() {
    return new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  public FlowLayout.LayoutParams createLayoutParams(AttributeSet attributeSet) {
    return new FlowLayout.LayoutParams(getContext(), attributeSet);
  }

  protected FlowLayout.LayoutParams createLayoutParams(ViewGroup.LayoutParams layoutParams) {
    return new FlowLayout.LayoutParams(layoutParams);
  }

  // タグから属性を取得
  private void readAttributes(Context context, AttributeSet attributeSet) {
    // Attributes that are absent, including when attributeSet is null, fall back to 0 spacing,
    // orientation 0 and no debug drawing. recycle sits in finally so the TypedArray is returned
    // even if a read throws.
    TypedArray styles = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);

    try {
      horizontalSpacing = styles.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
      verticalSpacing = styles.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
      orientation = styles.getInteger(R.styleable.FlowLayout_orien, 0);
      debugDraw = styles.getBoolean(R.styleable.FlowLayout_debugDraw, false);
    } finally {
      styles.recycle();
    }
  }

  // 余白のデバッグ表示
  private void drawDebugMarkers(Canvas canvas, View child) {
    // Yellow arrows show spacing set on the child and green arrows show the layout defaults, each
    // starting at the child's right or bottom edge and as long as the spacing. A red tick marks
    // the leading edge of a child that forces a new line.
    if (!debugDraw)
      return;

    // New Paint objects are made on every call, once for each drawn child.
    Paint layoutPaint = createPaint(Color.YELLOW);
    Paint spacingPaint = createPaint(Color.GREEN);
    Paint newLinePaint = createPaint(Color.RED);
    FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) child.getLayoutParams();

    if (layoutParams.horizontalSpacing > 0) {
      float x = child.getRight();
      float y = child.getTop() + child.getHeight() / 2.0F;

      canvas.drawLine(x, y, x + layoutParams.horizontalSpacing, y, layoutPaint);
      // The two short 4px diagonals form the arrowhead at the far end of the gap.
      canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0F, y - 4.0F, x + layoutParams.horizontalSpacing, y, layoutPaint);
      canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0F, y + 4.0F, x + layoutParams.horizontalSpacing, y, layoutPaint);
    } else if (horizontalSpacing > 0) {
      float x = child.getRight();
      float y = child.getTop() + child.getHeight() / 2.0F;

      canvas.drawLine(x, y, x + horizontalSpacing, y, spacingPaint);
      canvas.drawLine(x + horizontalSpacing - 4.0F, y - 4.0F, x + horizontalSpacing, y, spacingPaint);
      canvas.drawLine(x + horizontalSpacing - 4.0F, y + 4.0F, x + horizontalSpacing, y, spacingPaint);
    }

    if (layoutParams.verticalSpacing > 0) {
      float x = child.getLeft() + child.getWidth() / 2.0F;
      float y = child.getBottom();

      canvas.drawLine(x, y, x, y + layoutParams.verticalSpacing, layoutPaint);
      canvas.drawLine(x - 4.0F, y + layoutParams.verticalSpacing - 4.0F, x, y + layoutParams.verticalSpacing, layoutPaint);
      canvas.drawLine(x + 4.0F, y + layoutParams.verticalSpacing - 4.0F, x, y + layoutParams.verticalSpacing, layoutPaint);
    } else if (verticalSpacing > 0) {
      float x = child.getLeft() + child.getWidth() / 2.0F;
      float y = child.getBottom();

      canvas.drawLine(x, y, x, y + verticalSpacing, spacingPaint);
      canvas.drawLine(x - 4.0F, y + verticalSpacing - 4.0F, x, y + verticalSpacing, spacingPaint);
      canvas.drawLine(x + 4.0F, y + verticalSpacing - 4.0F, x, y + verticalSpacing, spacingPaint);
    }

    if (layoutParams.newLine) {
      if (orientation == 0) {
        float x = child.getLeft();
        float y = child.getTop() + child.getHeight() / 2.0F;
        canvas.drawLine(x, y - 6.0F, x, y + 6.0F, newLinePaint);
      } else {
        float x = child.getLeft() + child.getWidth() / 2.0F;
        float y = child.getTop();
        canvas.drawLine(x - 6.0F, y, x + 6.0F, y, newLinePaint);
      }
    }
  }

  /**
   * Anti-aliased stroke 2px wide in the given colour, used for the marker lines.
   */
  private Paint createPaint(int colour) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(colour);
    paint.setStrokeWidth(2.0F);
    return paint;
  }

  /**
   * Per-child settings: optional spacing overrides, a forced line break, and the position that
   * onMeasure stores for onLayout.
   */
  public static class LayoutParams extends ViewGroup.LayoutParams {

    /**
     * Marks a spacing as not given, so a child spacing of exactly -1px is indistinguishable from
     * unset.
     */
    private static int UNSET = -1;

    private int horizontalSpacing = UNSET;
    private int verticalSpacing = UNSET;
    private boolean newLine = false;

    /**
     * Top-left corner in this layout's coordinates, written by setPosition during onMeasure.
     */
    private int x;
    private int y;

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      readAttributes(context, attributeSet);
    }

    /**
     * Only the width and height are taken from the source params; the spacings stay UNSET and
     * newLine stays false.
     */
    public LayoutParams(ViewGroup.LayoutParams layoutParams) {
      super(layoutParams);
    }

    public boolean hasHorizontalSpacing() {
      return horizontalSpacing != UNSET;
    }

    public boolean hasVerticalSpacing() {
      return verticalSpacing != UNSET;
    }

    public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
    }

    // タグから属性を取得
    private void readAttributes(Context context, AttributeSet attributeSet) {
      TypedArray styles = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout_LayoutParams);

      try {
        // UNSET is the default, so an absent attribute leaves the layout default in force.
        horizontalSpacing = styles.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, UNSET);
        verticalSpacing = styles.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, UNSET);
        newLine = styles.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
      } finally {
        styles.recycle();
      }
    }
  }
}
