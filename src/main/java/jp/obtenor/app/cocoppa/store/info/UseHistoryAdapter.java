/*
 * Renders use-history rows and uses the same last-row load-more trigger as PurchaseHistoryAdapter.
 * It also inflates the same row layout. Each row shows the title, the formatted date, the point
 * value without its sign and the creator name. notifyDataSetChanged re-arms the trigger at the new
 * last index so the fragment can fetch the next page.
 */
package jp.obtenor.app.cocoppa.store.info;

import android.content.Context;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.network.gsonmodel.UseHistoryList;
import jp.obtenor.app.cocoppa.store.info.PurchaseHistoryAdapter.OnLoadMoreListener;
import jp.obtenor.app.cocoppa.util.DateUtil;

public class UseHistoryAdapter extends ArrayAdapter<UseHistoryList> {

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private static class UseViewHolder {
        TextView titleView;
        TextView dateView;
        TextView pointView;
        TextView cpNameView;
        View dividerView;
    }

    /**
     * Last index at construction or at the last notifyDataSetChanged. It is -1 for an empty list,
     * so no position matches it.
     */
    private int lastPosition;
    /**
     * Allows only one loadMore call per data change.
     */
    private Boolean pendingLoadMore;
    private final OnLoadMoreListener listener;
    private LayoutInflater inflater;

    public UseHistoryAdapter(Context context, ArrayList<UseHistoryList> items, OnLoadMoreListener listener) {
        super(context, 0, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lastPosition = items.size() - 1;
        this.pendingLoadMore = true;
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
        // Example: with 40 items, the first bind of row 39 calls loadMore. Binding row 39 again
        // does nothing until more data is notified.
        if (pendingLoadMore && position == lastPosition) {
            pendingLoadMore = false;
            listener.loadMore();
        }

        View rowView = convertView;
        UseViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.purchase_history_adapter_row_view, null);
            holder = new UseViewHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.title);
            holder.dateView = (TextView) rowView.findViewById(R.id.date_view);
            // The layout's count view shows points here and its subtitle view shows the creator
            // name.
            holder.pointView = (TextView) rowView.findViewById(R.id.count_view);
            holder.cpNameView = (TextView) rowView.findViewById(R.id.subtitle_view);
            holder.dividerView = rowView.findViewById(R.id.divider_view);
            rowView.setTag(holder);
        } else {
            holder = (UseViewHolder) rowView.getTag();
        }

        UseHistoryList item = getItem(position);

        holder.titleView.setText(item.title);
        holder.dateView.setText(DateUtil.formatDate(item.date));
        // Shows the magnitude only, so -30 is shown as 30. Integer.MIN_VALUE would stay negative,
        // because negating it overflows.
        if (item.point < 0) {
            holder.pointView.setText(Integer.toString(item.point * -1));
        } else {
            holder.pointView.setText(Integer.toString(item.point));
        }

        holder.cpNameView.setText(item.cpName);
        // Made visible on every bind. PurchaseHistoryAdapter hides this view in the same row
        // layout.
        holder.cpNameView.setVisibility(View.VISIBLE);
        // The last row hides its divider. A recycled row shows it again when it is bound at any
        // other position.
        if (position >= getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return rowView;

    }

}
