/*
 * Builds the rows of a list of unpurchased kisekae: each row shows a name, a title, a price, a
 * purchase or status area and a nested grid of images made of the first wallpaper followed by
 * every icon. Row views are recycled through an ItemViewHolder kept in the view's tag. On each
 * bind the inner grid gets a fresh ArrayAdapter and an explicit height taken from dimension
 * resources by its row count. Taps go to the OnKisekaeActionListener given to the constructor,
 * which the click handlers call without a null check, so it must not be null.
 */
package jp.obtenor.app.cocoppa.page.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.Unpurchase;
import jp.obtenor.app.cocoppa.network.gsonmodel.Unpurchase.Icon;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class UnpurchaseAdapter extends ArrayAdapter<Unpurchase> {

	private final LayoutInflater inflater;
	/**
	 * Receives image and title taps through onItemClick and purchase-button taps through
	 * onPurchaseClick, always with the row's kisekae id.
	 */
	private OnKisekaeActionListener listener;
	/**
	 * The inner grid adapter casts this to Activity to get its inflater, so the adapter must be
	 * built with an Activity context.
	 */
	private Context context;

	public UnpurchaseAdapter(Context context, List<Unpurchase> objects,
			OnKisekaeActionListener listener) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout, so
		// the base class never creates views from it.
		super(context, 0, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listener = listener;
	}

	public interface OnKisekaeActionListener extends EventListener {
		public void onItemClick(long kisekaeId);

		public void onPurchaseClick(long kisekaeId, int price, String title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is only kept for newly inflated rows; recycled rows replace it with the
		// one stored in their tag.
		ItemViewHolder holder = new ItemViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_unpurchase, null);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.hs);
			holder.cpName = (TextView) convertView.findViewById(R.id.cp_name);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			holder.purchaseButton = (Button) convertView
					.findViewById(R.id.purchase);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.iconGrid = (GridView) convertView
					.findViewById(R.id.gallery_grid);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.text_status);

			holder.purchaseButton.setClickable(true);

			// Storing the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		final Unpurchase unpurchase = getItem(position);

		if (holder.iconGrid != null) {
			List<Icon> icons = unpurchase.icons;

			final List<Unpurchase.Wp> wpList = unpurchase.wp;

			// Combined cell list: with one wallpaper and five icons it holds six cells, with the
			// wallpaper at index 0.
			List<Unpurchase.Icon> tmpList = new ArrayList<Unpurchase.Icon>();

			// the first wallpaper is shown as the first grid cell
			if (wpList != null && wpList.size() > 0) {
				// The wallpaper is wrapped in an Icon so one adapter type covers both kinds; its
				// wpId is copied into iconId.
				Icon wp = new Icon();
				wp.iconId = wpList.get(0).wpId;
				wp.image = wpList.get(0).image;
				tmpList.add(wp);
			}

			for (int i = 0; i < icons.size(); i++) {
				Icon icon = icons.get(i);
				tmpList.add(icon);
			}

			ArrayAdapter<Icon> adapter = new ArrayAdapter<Icon>(context, 0,
					tmpList) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Cell 0 is the wallpaper only when a wallpaper was added to tmpList, which
					// keeps this test in step with how the list was built.
					boolean isWpView = (wpList != null && wpList.size() > 0 && position == 0);
					IconViewHolder holder;

					// The layout is chosen by cell kind only when a new view is inflated; both
					// layouts must contain R.id.icon for the holder lookup.
					if (convertView == null) {
						if (isWpView) {
							convertView = (LinearLayout) ((Activity) context)
									.getLayoutInflater().inflate(
											R.layout.row_unpurchase_gallery,
											null);
						} else {
							convertView = (LinearLayout) ((Activity) context)
									.getLayoutInflater().inflate(
											R.layout.folder_list_image, null);
						}
						holder = new IconViewHolder();
						holder.image = (ScaleImageView) convertView
								.findViewById(R.id.icon);
						convertView.setTag(holder);

					} else {
						holder = (IconViewHolder) convertView.getTag();
					}

					final Icon icon = getItem(position);
					// A null entry hides the image and, if the layout has a cover background,
					// hides that too.
					if (icon == null) {
						holder.image.setVisibility(View.INVISIBLE);
						if (convertView
								.findViewById(R.id.folder_icon_cover_bg) != null)
							convertView.findViewById(R.id.folder_icon_cover_bg)
									.setVisibility(View.INVISIBLE);
					} else {
						// Loads the image from icon.image into the cell, using the noimg drawable
						// as placeholder.
						BitmapUtil.loadImage(context,
								R.drawable.noimg_320_320_icon, icon.image,
								holder.image);

						if (isWpView) {
							holder.image
									.setBackgroundResource(R.drawable.folder_list_image_dark);
						} else {
							holder.image
									.setBackgroundResource(R.drawable.folder_list_image);
						}

						// Any image tap opens the whole kisekae of the enclosing row, not the
						// single icon.
						holder.image.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								listener.onItemClick(unpurchase.kisekae.id);
							}
						});
					}

					return convertView;
				}
			};

			holder.iconGrid.setAdapter(adapter);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Gives the zero-based index of the last grid row at three cells per row: seven cells
			// give x = 6 and row 2, so the height is icon_size_column_3; an empty list gives row
			// 0.
			int x = tmpList.size() - 1 < 0 ? 0 : tmpList.size() - 1;
			int row = x / 3;
			// Beyond six rows (more than 18 cells) each extra row adds the step between the
			// five- and six-row heights.
			switch (row) {
			case 0:
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.icon_size_column_1);
				break;
			case 1:
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.icon_size_column_2);
				break;
			case 2:
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.icon_size_column_3);
				break;
			case 3:
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.icon_size_column_4);
				break;
			case 4:
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.icon_size_column_5);
				break;
			case 5:
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.icon_size_column_6);
				break;
			default:
				int sixRows = context.getResources().getDimensionPixelSize(
						R.dimen.icon_size_column_6);
				// For 22 cells, x = 21 and row = 7, so the height is the six-row height plus two
				// times the step between the five- and six-row heights.
				params.height = sixRows + (row - 5) * (sixRows - context.getResources()
						.getDimensionPixelSize(R.dimen.icon_size_column_5));
				break;
			}

			// The grid gets this fixed height instead of wrapping its content inside the list row.
			holder.iconGrid.setLayoutParams(params);
		}

		if (holder.purchaseButton != null) {
			// Status 1 hides both the purchase area and the status text, 2 shows the purchase
			// button, and 3 and 4 show saved or period-end text. Any other value leaves whatever
			// visibility the recycled row had before.
			switch (unpurchase.kisekae.saleStatus) {
			case 1:
				((View) holder.purchaseButton.getParent())
						.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.GONE);
				break;
			case 2:
				holder.statusText.setVisibility(View.GONE);
				((View) holder.purchaseButton.getParent())
						.setVisibility(View.VISIBLE);
				holder.purchaseButton.setTag(position);
				// The listener is rebuilt on each bind so it captures this row's item rather than
				// the item a recycled view last showed.
				holder.purchaseButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onPurchaseClick(unpurchase.kisekae.id,
								unpurchase.kisekae.price,
								unpurchase.kisekae.name);
					}
				});
				break;
			case 3:
				holder.statusText.setText(context
						.getString(R.string.kisekae_saved));
				((View) holder.purchaseButton.getParent())
						.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				break;
			case 4:
				holder.statusText.setText(context
						.getString(R.string.period_end));
				holder.statusText.setVisibility(View.VISIBLE);
				((View) holder.purchaseButton.getParent())
						.setVisibility(View.GONE);
				break;
			}
		}

		if (holder.cpName != null)
			holder.cpName.setText(unpurchase.kisekae.cpName);

		if (holder.titleText != null) {
			holder.titleText.setText(unpurchase.kisekae.name);
			holder.titleText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemClick(unpurchase.kisekae.id);
				}
			});
		}

		if (holder.priceText != null)
			holder.priceText.setText(Integer.toString(unpurchase.kisekae.price));

		// Both branches are needed because a recycled view may come from a row whose divider had
		// the other visibility.
		if (position == 0) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of row_unpurchase; the bind code null-checks most of them, but not
	 * divider or statusText.
	 */
	static class ItemViewHolder {
		LinearLayout layout;
		TextView cpName;
		TextView titleText;
		TextView priceText;
		Button purchaseButton;
		GridView iconGrid;
		View divider;
		TextView statusText;
	}

	/**
	 * Holds the single image view of one grid cell.
	 */
	private static class IconViewHolder {
		ScaleImageView image;
	}
}
