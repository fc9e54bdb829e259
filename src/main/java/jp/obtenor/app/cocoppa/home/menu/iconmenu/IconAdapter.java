/*
 * Binds a list of image URI strings to grid cells, reusing each cell's child views through a
 * holder kept in the view tag and loading each image asynchronously through the shared image
 * loader. A tap on a cell's image passes that cell's string to the IconSelectListener given at
 * construction, so the hosting screen decides what a selection does.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.themestore.view.IconView;

public class IconAdapter extends ArrayAdapter<String> {
	/**
	 * Caches the child views of one inflated cell so that recycled cells skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		IconView iconView;

		ClickableImageView coverView;
		LinearLayout badgeLayout;
		LinearLayout premiumLayout;
	}

	private int gridHeight = 0;

	/**
	 * Drawable resource for an overlay on each icon; 0 means no cover, and getView then zeroes the
	 * badge padding and icon margin instead.
	 */
	private int iconCover = 0;
	private String searchQuery = "";

	private Context context;
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context passed to super here.
	 */
	private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	/**
	 * Images are cached in memory and on disk, scaled exactly to the target view and decoded as
	 * ARGB_4444, which uses half the bytes per pixel of ARGB_8888 at lower color depth; a gray
	 * placeholder shows while loading.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_4444)
			.showImageOnLoading(R.drawable.noimage_icongray).build();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private IconSelectListener listener;
	private int itemLayout = R.layout.icon_adapter;

	public IconAdapter(Context context, List<String> iconFiles, IconSelectListener listener) {
		// Resource id 0 goes to the superclass because getView always inflates itemLayout itself
		// and never uses ArrayAdapter's default view creation.
		super(context, 0, iconFiles);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			// Inflated with a null parent, so the item root's layout params are not resolved
			// against the grid.
			view = inflater.inflate(itemLayout, null);
			holder = new ViewHolder();
			holder.iconView = (IconView) view.findViewById(R.id.icon_view);
			holder.coverView = (ClickableImageView) view.findViewById(R.id.cover_view);
			holder.badgeLayout = (LinearLayout) view.findViewById(R.id.badge_layout);
			holder.premiumLayout = (LinearLayout) view.findViewById(R.id.premium_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final String iconName = getItem(position);
		// Visibility and background are reset on every bind because a recycled cell may still
		// carry state from the position it showed before.
		holder.badgeLayout.setVisibility(View.GONE);
		holder.iconView.setVisibility(View.VISIBLE);
		holder.iconView.setBg(R.drawable.icon_adapter);

		if (iconCover != 0) {
			holder.iconView.setIconCover(iconCover);
		} else {
			holder.badgeLayout.setPadding(0, 0, 0, 0);
			holder.iconView.setMargin(0);
		}
		// A new listener is built on each bind so that it captures this position's iconName; a
		// recycled cell then reports its current item, not its old one.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onIconSelected(iconName);
				}
			}
		};

		holder.iconView.setOnClickListenerToImage(clickListener);
		holder.iconView.setIconImage(imageLoader, iconName, imageOptions);
		return view;
	}

	public interface IconSelectListener {
		public void onIconSelected(String fileName);
	}

}
