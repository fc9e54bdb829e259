/*
 * Renders purchase-history rows and drives paging for the list. When the list asks for the row at
 * the last index, the adapter calls listener.loadMore once. notifyDataSetChanged then re-arms that
 * trigger at the new last index, so each page that is appended can request the next one. Rows
 * reuse a view holder kept in the view's tag. Each row gets a title chosen by the item's type, the
 * formatted date and the purchase count, and its subtitle and detail views are hidden.
 */
package jp.obtenor.app.cocoppa.store.info;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.network.gsonmodel.PurchaseHistoryList;
import jp.obtenor.app.cocoppa.util.DateUtil;

public class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistoryList> {

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private static class PurchaseViewHolder {
		TextView titleView;
		TextView dateView;
		TextView countView;
		TextView subtitleView;
		TextView detailView;
		View dividerView;
		LinearLayout rootLayout;
	}

	private LayoutInflater inflater;
	/**
	 * The index of the last item at construction or at the last notifyDataSetChanged. For an empty
	 * list it is -1, which no position matches, so an empty adapter never calls loadMore.
	 */
	private int lastPosition;
	/**
	 * Makes sure loadMore fires only once per data change, even when the last row is bound again
	 * while scrolling.
	 */
	private Boolean pendingLoadMore;
	private Context context;
	private final OnLoadMoreListener listener;
	/**
	 * Items whose type equals this value get the second title string, and all other items get the
	 * first.
	 */
	private final String purchaseType="onetime";

	// コンストラクタ
	public PurchaseHistoryAdapter(Context context, ArrayList<PurchaseHistoryList> items, OnLoadMoreListener listener) {
		super(context, 0, items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		lastPosition = items.size() - 1;
		pendingLoadMore = true;
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		lastPosition = getCount() - 1;
		pendingLoadMore = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with 20 items, lastPosition is 19. The first getView(19) calls loadMore, and
		// later redraws of row 19 do nothing until the next notifyDataSetChanged.
		if (pendingLoadMore && position == lastPosition) {
			pendingLoadMore = false;
			listener.loadMore();
		}

		View rowView = convertView;
		PurchaseViewHolder holder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.purchase_history_adapter_row_view, null);
			holder = new PurchaseViewHolder();

			holder.titleView = (TextView) rowView.findViewById(R.id.title);
			holder.dateView = (TextView) rowView.findViewById(R.id.date_view);
			holder.countView = (TextView) rowView.findViewById(R.id.count_view);
			holder.subtitleView = (TextView) rowView.findViewById(R.id.subtitle_view);
			holder.detailView = (TextView) rowView.findViewById(R.id.detail_view);
			holder.dividerView = rowView.findViewById(R.id.divider_view);
			holder.rootLayout = (LinearLayout) rowView.findViewById(R.id.root_layout);

			rowView.setTag(holder);
		} else {
			holder = (PurchaseViewHolder) rowView.getTag();
		}
		PurchaseHistoryList item = getItem(position);
		String title;
		//title
		if (item.type.equals(purchaseType)) {
			title = context.getString(R.string.purchase_history_adapter_title_2);
		} else {
			title = context.getString(R.string.purchase_history_adapter_title);
		}
		holder.titleView.setText(title);
		holder.dateView.setText(DateUtil.formatDate(item.date));
		holder.countView.setText(Integer.toString(item.purchase));
		// Set on every bind, so every row, recycled or new, gets a white background.
		holder.rootLayout.setBackgroundColor(Color.WHITE);

		// The last row hides its divider. A recycled row shows the divider again when it is bound
		// at any other position.
		if (position >= getCount() - 1) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		holder.subtitleView.setVisibility(View.GONE);
		holder.detailView.setVisibility(View.GONE);

		return rowView;

	}

	/**
	 * Implemented by PurchaseHistoryFragment, which passes itself to both history adapters.
	 */
	public interface OnLoadMoreListener {
		public void loadMore();
	}

}
