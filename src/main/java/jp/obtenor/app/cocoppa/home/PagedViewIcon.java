package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One cell of the app grids: an app's icon above its title, or (in sectioned lists) a section
 * caption or an empty filler. The bound app is kept as the view's tag.
 */
public class PagedViewIcon extends TextView {

    /** Told when the icon is pressed. */
    public interface PressedCallback {
        void iconPressed(PagedViewIcon icon);
    }

    private PressedCallback pressedCallback;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void bindIcon(AppInfo app, PressedCallback cb, int iconSize, int textColor) {
        pressedCallback = cb;
        Bitmap b = app.getIcon();
        Drawable d = null;
        if (b != null) {
            d = new BitmapDrawable(getResources(), b);
            int size = iconSize > 0 ? iconSize : b.getWidth();
            d.setBounds(0, 0, size, iconSize > 0 ? iconSize : b.getHeight());
        }
        setCompoundDrawables(null, d, null, null);
        setText(app.getTitle());
        setTextColor(textColor);
        setVisibility(View.VISIBLE);
        setTag(app);
    }

    /** Shows the app with its icon at iconSize pixels (its own size when 0). */
    public void bind(AppInfo app, boolean scaleUp, PressedCallback cb, int iconSize, int textColor) {
        bindIcon(app, cb, iconSize, textColor);
    }

    /** Shows the app of the drawer. */
    public void bindApp(AppInfo app, boolean scaleUp, PressedCallback cb, int highlightColor, int textColor) {
        bindIcon(app, cb, 0, textColor);
        setSingleLine(true);
        if (highlightColor != 0) {
            setHighlightColor(highlightColor);
        }
    }

    /** Shows an app of the search results, its title on up to maxLines lines. */
    public void bindSearchApp(AppInfo app, boolean scaleUp, PressedCallback cb, int highlightColor,
            int textColor, int maxLines) {
        bindIcon(app, cb, 0, textColor);
        setSingleLine(false);
        setMaxLines(maxLines);
        setEllipsize(TextUtils.TruncateAt.END);
        if (highlightColor != 0) {
            setHighlightColor(highlightColor);
        }
    }

    /**
     * Shows a section cell: viewType 1 is the caption (the item's label), any other type an empty
     * filler.
     */
    public void bindSectionItem(AppInfo item, int textColor, int sorting, int viewType) {
        pressedCallback = null;
        setCompoundDrawables(null, null, null, null);
        setTextColor(textColor);
        setText(viewType == 1 ? (item.label != null ? item.label : item.getTitle()) : "");
        setTag(item);
    }

    public void bindWithoutIcon(AppInfo item, int textColor, int sorting, int viewType) {
        bindSectionItem(item, textColor, sorting, viewType);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed && pressedCallback != null) {
            pressedCallback.iconPressed(this);
        }
    }
}
