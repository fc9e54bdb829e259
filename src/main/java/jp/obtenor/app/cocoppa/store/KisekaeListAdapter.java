/*
 * Fills list rows for a list of items and reuses rows through a holder kept in each view's tag.
 * Each bind sets the thumbnail, the name, the title, a 1-based rank number, and either the price
 * or the purchased label. Rank icons are set for the top five positions, with one default for the
 * rest, and the rank frame is shown only for the "rank" sort type. The divider is hidden on the
 * first row. The row body and thumbnail pass their clicks to the parent, cast to
 * MultiButtonListView, and the position tags identify the row.
 */
package jp.obtenor.app.cocoppa.store;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.Kisekae;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.ScaleImageView;

public class KisekaeListAdapter extends ArrayAdapter<Kisekae> {

	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Compared only against "rank"; null or any other value hides the rank frame.
	 */
	private String sortType;

	public KisekaeListAdapter(Context context, List<Kisekae> kisekaeList, String sortType) {
		super(context, 0, kisekaeList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.sortType = sortType;
	}

	/**
	 * Takes effect on the next bind, not on rows already drawn.
	 */
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MultiButtonListView listView = null;
		// A parent of another type fails the cast, which is logged, leaving a null click listener
		// on the row views.
		try {
			listView = (MultiButtonListView) parent;
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		KisekaeListViewHolder holder = null;
		final Kisekae kisekae = getItem(position);

		// A recycled row keeps its previous state, which is why each condition below sets the
		// views in both branches.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_parts_kisekae, null);
			holder = new KisekaeListViewHolder();
			holder.thumbnail = (ScaleImageView) convertView.findViewById(R.id.image_thumbnail);
			holder.rankFrame = (FrameLayout) convertView.findViewById(R.id.layout_rank_frame);
			holder.rankNumber = (TextView) convertView.findViewById(R.id.text_rank);
			holder.cpName = (TextView) convertView.findViewById(R.id.text_cp_name);
			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layout_main);
			holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.layout_price);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.rankIcon = (ImageView) convertView.findViewById(R.id.icon_rank);
			holder.price = (TextView) convertView.findViewById(R.id.text_price);
			holder.badge = (ImageView) convertView.findViewById(R.id.image_cart);
			holder.purchasedText = (TextView) convertView.findViewById(R.id.purchased_text);
			convertView.setTag(holder);
		} else {
			holder = (KisekaeListViewHolder) convertView.getTag();
		}

		BitmapUtil.loadImage(context, R.drawable.noimage, kisekae.image, holder.thumbnail);
		holder.cpName.setText(kisekae.cpName);
		holder.title.setText(kisekae.title);
		// Position 0 is shown as rank "1".
		holder.rankNumber.setText(Integer.toString(position + 1));

		// The name and title are tagged too, so a child with any of these ids can be mapped to its
		// row.
		holder.layoutMain.setTag(position);
		holder.cpName.setTag(position);
		holder.title.setTag(position);
		holder.thumbnail.setTag(position);
		holder.layoutMain.setOnClickListener(listView);
		holder.thumbnail.setOnClickListener(listView);

		// 購入済みの場合は「購入済み」と表示、未購入の場合は価格を表示
		if (kisekae.isPurchase == 1) {
			holder.priceLayout.setVisibility(View.GONE);
			holder.purchasedText.setVisibility(View.VISIBLE);
		} else {
			holder.price.setText(Integer.toString(kisekae.price));
			holder.priceLayout.setVisibility(View.VISIBLE);
			holder.purchasedText.setVisibility(View.GONE);
		}

		if ("rank".equals(sortType)) {
			holder.rankFrame.setVisibility(View.VISIBLE);
		} else {
			holder.rankFrame.setVisibility(View.GONE);
		}
		// Only the first row hides its divider, so no line is drawn above the top item.
		if (position == 0) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		// Positions 0 to 4 get their own icon; position 5 and beyond all share the default icon.
		switch (position) {
		case 0:
			holder.rankIcon.setImageResource(R.drawable.icon_rank_1);
			break;
		case 1:
			holder.rankIcon.setImageResource(R.drawable.icon_rank_2);
			break;
		case 2:
			holder.rankIcon.setImageResource(R.drawable.icon_rank_3);
			break;
		case 3:
			holder.rankIcon.setImageResource(R.drawable.icon_rank_4);
			break;
		case 4:
			holder.rankIcon.setImageResource(R.drawable.icon_rank_5);
			break;
		default:
			holder.rankIcon.setImageResource(R.drawable.icon_rank_default);
			break;
		}
		// Down and move give the pressed look; every other action, including up, brings back the
		// normal arrow and white background.
		holder.layoutMain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.findViewById(R.id.arrow).setBackgroundResource(R.drawable.btn_arrow_selected);
					v.setBackgroundColor(context.getResources().getColor(R.color.pressed_row));
					break;
				case MotionEvent.ACTION_MOVE:
					v.findViewById(R.id.arrow).setBackgroundResource(R.drawable.btn_arrow_selected);
					v.setBackgroundColor(context.getResources().getColor(R.color.pressed_row));
					break;
				default:
					v.findViewById(R.id.arrow).setBackgroundResource(R.drawable.btn_arrow_normal);
					v.setBackgroundColor(Color.parseColor("#ffffff"));
					break;
				}
				// Returning false leaves the event for the row's click handling.
				return false;
			}
		});
		return convertView;
	}

	private static class KisekaeListViewHolder {
		ImageView rankIcon;
		ImageView badge;
		ScaleImageView thumbnail;
		FrameLayout rankFrame;
		TextView rankNumber;
		TextView cpName;
		TextView title;
		TextView price;
		TextView purchasedText;
		LinearLayout layoutMain;
		LinearLayout priceLayout;
		View divider;
	}
}
