package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the widget picker: a preview image, the name and the cell size it takes.
 */
public class PagedViewWidget extends LinearLayout {

    private static boolean deletePreviewsWhenDetachedFromWindow = true;

    /** The preview image shown for the entry (recycled when detached, if so set). */
    public Bitmap previewBitmap;

    public PagedViewWidget(Context context) {
        this(context, null);
    }

    public PagedViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDeletePreviewsWhenDetachedFromWindow(boolean value) {
        deletePreviewsWhenDetachedFromWindow = value;
    }

    private void setLabels(CharSequence name, String dims) {
        TextView nameView = (TextView) findViewById(R.id.widget_name);
        if (nameView != null) {
            nameView.setText(name);
        }
        TextView dimsView = (TextView) findViewById(R.id.widget_dims);
        if (dimsView != null) {
            dimsView.setText(dims);
        }
    }

    /** An app widget or the launcher's own widget: its label and its span (columns x rows). */
    public void setPreviewInfo(String label, int maxWidth, int[] cellSpan) {
        setLabels(label, getContext().getString(R.string.widget_dims_format, cellSpan[0], cellSpan[1]));
    }

    /** A shortcut activity: its label and icon, one cell. */
    public void setAppInfo(PackageManager pm, ResolveInfo info) {
        setLabels(info.loadLabel(pm), getContext().getString(R.string.widget_dims_format, 1, 1));
        ImageView image = (ImageView) findViewById(R.id.pagedViewWidgetImage);
        if (image != null) {
            image.setImageDrawable(info.loadIcon(pm));
        }
    }

    /** The entry that leads to the other apps' shortcuts. */
    public void setOtherLabel() {
        setLabels(getContext().getString(R.string.widget_other), "");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (deletePreviewsWhenDetachedFromWindow && previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }
}
