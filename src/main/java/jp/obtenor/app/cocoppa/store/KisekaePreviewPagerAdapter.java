package jp.obtenor.app.cocoppa.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * Pager adapter for kisekae preview ViewPager
 */
public class KisekaePreviewPagerAdapter extends PagerAdapter {

	/**
	 * Inflater to inflate layout for ViewPager item
	 */
	private LayoutInflater inflater;

	/**
	 * Bitmaps of pages
	 */
	private List<Bitmap> pageBitmaps;

	/**
	 * Bitmap of overlay image
	 */
	private Bitmap overlayBitmap;

	/**
	 * Overlay image view in the view pager
	 */
	private ScaleImageView overlayImage;

	/**
	 * page image view in the view pager
	 */
	private ScaleImageView pageImage;

	/**
	 * flg to show overlay
	 */
	private boolean overlayVisible;

	/**
	 * Constructor
	 *
	 * @param contex
	 *            the context
	 * @param pageBitmaps
	 *            kisekae page bitmaps
	 * @param overlayBitmap
	 *            kisekae overlay bitmap
	 */
	public KisekaePreviewPagerAdapter(Context contex, List<Bitmap> pageBitmaps, Bitmap overlayBitmap) {
		this.inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pageBitmaps = pageBitmaps;
		this.overlayBitmap = overlayBitmap;
		// The overlay starts visible.
		this.overlayVisible = true;
	}

	/**
	 * toggle overlayVisible
	 */
	public void toggleOverlay() {
		if (this.overlayVisible) {
			this.overlayVisible = false;
		} else {
			this.overlayVisible = true;
		}
		// Because getItemPosition returns POSITION_NONE, this makes the pager destroy and rebuild
		// every page, which is how the new overlay visibility reaches pages already on screen.
		this.notifyDataSetChanged();
	}

	/**
	 * return overlay is visible or not
	 */
	public boolean isOverlayVisible() {
		return this.overlayVisible;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// One page per bitmap; pageBitmaps must be non-null.
		return pageBitmaps.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.
	 * View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View v, Object o) {
		// The page object returned by instantiateItem is the layout view itself.
		return v.equals(o);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.
	 * ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.kisekaelib_viewpager_item, null);
		// pageImage and overlayImage only point at the most recently built page; the pager keeps
		// several pages alive, so they need not be the visible one.
		pageImage = (ScaleImageView) layout.findViewById(R.id.kisekaelib_page_image);
		pageImage.setImageBitmap(pageBitmaps.get(position));
		pageImage.setOnTouchListener(null);
		overlayImage = (ScaleImageView) layout.findViewById(R.id.kisekaelib_preview_overlay);
		overlayImage.setImageBitmap(overlayBitmap);
		overlayImage.setOnTouchListener(null);
		// INVISIBLE keeps the overlay's space, so the page layout does not shift when toggled.
		overlayImage.setVisibility(overlayVisible ? View.VISIBLE : View.INVISIBLE);
		// Lets the overlay be found with findViewWithTag("iconimageview").
		overlayImage.setTag("iconimageview");
		container.addView(layout);
		return layout;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		/**
		 * Pages are always re-created on notifyDataSetChanged
		 */
		return POSITION_NONE;
	}


}
