/*
 * Fills grid cells for a list of items and reuses cells through a holder kept in each view's tag.
 * Each bind sets the thumbnail, title, a 1-based rank number, and either the price or the
 * purchased label. It also sets a crown icon picked by position, a new or sale badge, and a
 * highlighted or normal background. The rank frame is shown only when the sort type is "rank". Row
 * views carry their position as a tag and pass their clicks to the parent list, cast to
 * MultiButtonListView.
 */
package jp.obtenor.app.cocoppa.store;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.Kisekae;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.ScaleImageView;

public class KisekaeGridAdapter extends ArrayAdapter<Kisekae> {

	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Only the value "rank" has an effect; null or any other value hides the rank frame.
	 */
	private String sortType;

	public KisekaeGridAdapter(Context context, List<Kisekae> kisekaeList, String sortType) {
		super(context, 0, kisekaeList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.sortType = sortType;
	}

	/**
	 * Only stores the value; cells change on their next getView, for example after
	 * notifyDataSetChanged.
	 */
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MultiButtonListView listView = null;
		// If the parent is not a MultiButtonListView, the cast fails and is logged, and the views
		// below get a null click listener.
		try {
			listView = (MultiButtonListView) parent;
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		KisekaeGridViewHolder holder = null;
		Kisekae kisekae = getItem(position);

		// A recycled cell keeps what the last row set on it, so every visibility and image below
		// is set in both branches.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_parts_kisekae, null);
			holder = new KisekaeGridViewHolder();
			holder.layoutMain = (RelativeLayout) convertView.findViewById(R.id.layout_main);
			holder.thumbnail = (ScaleImageView) convertView.findViewById(R.id.image_thumbnail);
			holder.rankFrame = (FrameLayout) convertView.findViewById(R.id.layout_rank_frame);
			holder.rankNumber = (TextView) convertView.findViewById(R.id.text_rank);
			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.layout_price);
			holder.rankIcon = (ImageView) convertView.findViewById(R.id.icon_rank);
			holder.priceText = (TextView) convertView.findViewById(R.id.text_price);
			holder.purchasedText = (TextView) convertView.findViewById(R.id.purchased_text);
			holder.badge = (ImageView) convertView.findViewById(R.id.badge);
			convertView.setTag(holder);
		} else {
			holder = (KisekaeGridViewHolder) convertView.getTag();
		}

		BitmapUtil.loadImage(context, R.drawable.noimage, kisekae.image, holder.thumbnail);
		holder.title.setText(kisekae.title);
		// Rank text is the position plus 1: position 0 shows "1".
		holder.rankNumber.setText(Integer.toString(position + 1));

		// The position tags let the shared click listener tell which row a view belongs to.
		holder.layoutMain.setTag(position);
		holder.title.setTag(position);
		holder.thumbnail.setTag(position);
		holder.layoutMain.setOnClickListener(listView);
		holder.thumbnail.setOnClickListener(listView);

		// 購入済みの場合は「購入済み」と表示、未購入の場合は価格を表示
		if (kisekae.isPurchase == 1) {
			holder.priceLayout.setVisibility(View.GONE);
			holder.purchasedText.setVisibility(View.VISIBLE);
		} else {
			holder.priceText.setText(Integer.toString(kisekae.price));
			holder.priceLayout.setVisibility(View.VISIBLE);
			holder.purchasedText.setVisibility(View.GONE);
		}

		// Writing the check this way round avoids a NullPointerException when sortType is null.
		if ("rank".equals(sortType)) {
			holder.rankFrame.setVisibility(View.VISIBLE);
		} else {
			holder.rankFrame.setVisibility(View.GONE);
		}

		// New layout params on each bind, so a margin set for one row is not carried over to a
		// recycled cell.
		FrameLayout.LayoutParams rankNumParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Positions 0 to 2 each get their own crown, 3 to 9 share one, and 10 and above use
		// another that lifts the number by a dimension offset; for example, position 12 shows "13"
		// raised by that offset.
		switch (position) {
		case 0:
			holder.rankIcon.setImageResource(R.drawable.crown_shape_01);
			rankNumParams.bottomMargin = 0;
			break;
		case 1:
			holder.rankIcon.setImageResource(R.drawable.crown_shape_03);
			rankNumParams.bottomMargin = 0;
			break;
		case 2:
			holder.rankIcon.setImageResource(R.drawable.crown_shape_04);
			rankNumParams.bottomMargin = 0;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			holder.rankIcon.setImageResource(R.drawable.crown_shape_05);
			rankNumParams.bottomMargin = 0;
			break;
		default:
			holder.rankIcon.setImageResource(R.drawable.crown_shape_02);
			rankNumParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.crown_shape_02);
			break;
		}
		// Applied after the switch, so every case gets bottom-centre gravity.
		rankNumParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		holder.rankNumber.setLayoutParams(rankNumParams);
		// バッジ表示
		if (kisekae.newFlg == 1) {
			// When both flags are 1, the new badge wins over the sale badge.
			holder.badge.setImageResource(R.drawable.badge_new);
			holder.badge.setVisibility(View.VISIBLE);
		} else if (kisekae.saleFlg == 1) {
			holder.badge.setImageResource(R.drawable.sale_icon_02);
			holder.badge.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			holder.badge.setVisibility(View.INVISIBLE);
		}

		// Down, up and move give the pressed arrow and background; only other actions, such as
		// cancel, bring back the normal look. Returning false lets the event go on to click
		// handling.
		holder.layoutMain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.logError("---------touch action:" + event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					v.findViewById(R.id.arrow).setBackgroundResource(R.drawable.grid_arrow_selected);
					v.setBackgroundColor(context.getResources().getColor(R.color.pressed_row));
					break;
				default:
					v.findViewById(R.id.arrow).setBackgroundResource(R.drawable.grid_arrow_normal);
					v.setBackgroundColor(Color.parseColor("#ffffff"));
					break;
				}
				return false;
			}
		});

		// 選択中の場合背景色変更
		if (kisekae.selectedFlg == 1) {
			// Runs on every bind, so the item's selected flag replaces any look left on a recycled
			// cell by an earlier touch.
			holder.layoutMain.findViewById(R.id.arrow).setBackgroundResource(R.drawable.grid_arrow_selected);
			holder.layoutMain.setBackgroundColor(context.getResources().getColor(R.color.pressed_row));
		} else {
			holder.layoutMain.findViewById(R.id.arrow).setBackgroundResource(R.drawable.grid_arrow_normal);
			holder.layoutMain.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		return convertView;
	}

	/**
	 * Holds the looked-up child views so a recycled cell needs no findViewById calls.
	 */
	private static class KisekaeGridViewHolder {
		ImageView rankIcon;
		ImageView badge;
		FrameLayout rankFrame;
		ScaleImageView thumbnail;
		TextView rankNumber;
		TextView title;
		TextView priceText;
		TextView purchasedText;
		LinearLayout priceLayout;
		RelativeLayout layoutMain;
	}
}
