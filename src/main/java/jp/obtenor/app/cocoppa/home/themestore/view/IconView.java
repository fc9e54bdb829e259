/*
 * A compound icon widget that inflates a layout holding a ClickableImageView and a cover layer
 * drawn over or around it. The first attribute of the IconView styleable can supply the cover
 * background at inflation. The public setters mostly forward to the inner image: URL loading,
 * rounded loading, click listener, background and bitmap. setIconCover changes the cover instead.
 */
package jp.obtenor.app.cocoppa.home.themestore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.obtenor.app.cocoppa.R;

public class IconView extends RelativeLayout{

	// VIEWS
	private ClickableImageView image;
	private LinearLayout coverLayout;

	private Context context;
	private boolean hasBackground = false;

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Index 0 of the IconView styleable is read as the cover drawable. The array is recycled
		// once that is done.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconView);
		// The layout is inflated with this view as its parent, so v is this IconView and the
		// lookups search its new children.
		View v = LayoutInflater.from(context).inflate(R.layout.icon_view_v, this);
		image = (ClickableImageView) v.findViewById(R.id.image);
		coverLayout = (LinearLayout) v.findViewById(R.id.cover_layout);
		Drawable background = array.getDrawable(0);
		if (background != null) {
			coverLayout.setBackground(background);
		}
		array.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both dimensions, so the height is measured under the same
		// constraint as the width, typically giving a square icon.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void setIconImage(String imageUrl) {
		image.setImage(imageUrl);
	}

	public void setIconImage(ImageLoader loader, String imageUrl) {
		image.setImage(loader, imageUrl);
	}

	public void setIconImage(ImageLoader loader, String imageUrl, DisplayImageOptions options){
		image.setImage(loader, imageUrl, options);
	}

	public void setCocoPPaImage(ImageLoader loader, String url, DisplayImageOptions options){
		image.setRoundImage(loader, url, options);
	}

	public void setImageClickable(boolean clickable) {
		// Only disables the press tint by removing the touch listener. Passing true does not
		// reinstall it.
		if (!clickable) {
			image.setOnTouchListener(null);
		}
	}

	public void setNullImage() {
		image.setImageDrawable(null);
	}

	public void setBg(int resourceId) {
		image.setBackgroundResource(resourceId);
	}

	public void setOnClickListenerToImage(OnClickListener listener) {
		image.setOnClickListener(listener);
	}

	public void setIconCover(int resourceId ){
		coverLayout.setBackgroundResource(resourceId);
	}

	public void setMargin(int margin) {
		// Replaces the image's layout params entirely: full width, wrapped height and the same
		// margin on all four sides.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = margin;
		params.rightMargin = margin;
		params.leftMargin = margin;
		params.topMargin = margin;
		image.setLayoutParams(params);
	}

	public void setBitmap(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}
}
