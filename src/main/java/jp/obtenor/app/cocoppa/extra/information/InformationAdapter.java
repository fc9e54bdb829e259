/*
 * Shows a list of Information items as rows built from information_item, reusing each row's
 * looked-up views through a ViewHolder kept in the row's tag. getView shows the top divider only
 * on the first row. It tags the inner clickable layout with its position and hands its clicks to
 * the parent list. It picks one of two background colours depending on whether FeedStore reports
 * the item's type and id, then fills in the title and a relative creation time.
 */
package jp.obtenor.app.cocoppa.extra.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.FeedStore;
import jp.obtenor.app.cocoppa.network.gsonmodel.Information;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class InformationAdapter extends ArrayAdapter<Information> {

    private final LayoutInflater mInflater;
    private Context mContext;
    
    public InformationAdapter(Context context, List<Information> containers) {
        super(context, 0, containers);

        // The inflater is fetched once here so that getView does not query the system service for
        // every row.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MultiButtonListView listView = null;
        try {
            listView = (MultiButtonListView) parent;
        } catch (Exception e) {
            Logger.logWarning(e);
        }

        // The findViewById lookups run only for newly inflated rows and are cached in the holder.
        // Recycled rows read the holder back from their tag, which holds because every convertView
        // passed back was created in this branch.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.information_item, null);
            
            LinearLayout mainLayout = (LinearLayout) convertView
                    .findViewById(R.id.layout_main);
            LinearLayout mainLayout2 = (LinearLayout) convertView
                    .findViewById(R.id.mainLayout);
            TextView titleTextView = (TextView) convertView
                    .findViewById(R.id.informationTitle);
            TextView dateTextView = (TextView) convertView
                    .findViewById(R.id.informationDate);
            View topDevider = convertView.findViewById(R.id.topDevider);
            
            holder = new ViewHolder();
            holder.mainLayout = mainLayout;
            holder.mainLayout2 = mainLayout2;
            holder.titleTextView = titleTextView;
            holder.dateTextView = dateTextView;
            holder.topDivider = topDevider;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Visibility is set in both branches because rows are recycled; a view that once served
        // position 0 would otherwise keep its divider visible at other positions.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        }else {
            holder.topDivider.setVisibility(View.GONE);
        }
        
        Information info = getItem(position);

        // The position tag is rewritten on every bind, since a recycled view may last have been
        // shown at a different position.
        holder.mainLayout2.setTag(position);
        holder.mainLayout2.setOnClickListener(listView);
        
        // Items FeedStore does not report for this type and id get ColorF5F0E9; items it does
        // report get Colore6e6e6.
        if (!FeedStore.hasCocomagaNewsId(info.type, info.id)) {
            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.ColorF5F0E9));
        } else {
            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.Colore6e6e6));
        }

        if (info != null) {
            holder.titleTextView.setText(info.description);
            holder.dateTextView.setText(DateUtil.formatRelativeTime(info.created));
        }

        return convertView;
    }

    /**
     * Holds the views found once per inflated row, so that rebinding a recycled row needs no
     * further lookups.
     */
    static class ViewHolder {
        LinearLayout mainLayout;
        LinearLayout mainLayout2;
        TextView titleTextView;
        TextView dateTextView;
        View topDivider;
    }

}
