/*
 * Binds Cocomaga items to list rows and gives entries that FeedStore has not recorded a different
 * background. Rows are inflated once and reused through a ViewHolder kept in the view's tag. Each
 * row's inner layout is tagged with its position, and its clicks go to the parent list when that
 * list is a MultiButtonListView, so the list can tell which row was tapped. Read state is looked
 * up by the item's type and id.
 */
package jp.obtenor.app.cocoppa.extra.list;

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
import jp.obtenor.app.cocoppa.network.gsonmodel.Cocomaga;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class CocomagaAdapter extends ArrayAdapter<Cocomaga> {

    private final LayoutInflater inflater;
    private Context context;

    public CocomagaAdapter(Context context, List<Cocomaga> obj) {
        super(context, 0, obj);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * When parent is not a MultiButtonListView, the cast fails, a warning is logged and mParent
     * stays null, so the click listener set below is null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiButtonListView mParent = null;
        try {
            mParent = (MultiButtonListView) parent;
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        // 画面構築
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a root, so the layout_ attributes on the row layout's
            // own root are not applied.
            convertView = inflater.inflate(R.layout.cell_list_cocomaga, null);

            // ViewHolderに情報をセット
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_main);
            LinearLayout subLayout = (LinearLayout) convertView.findViewById(R.id.layout_with_user_icon);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.text_view_description);
            TextView dateView = (TextView) convertView.findViewById(R.id.text_view_updated);
            View divider = convertView.findViewById(R.id.divider_bottom);

            holder = new ViewHolder();
            holder.layout = layout;
            holder.subLayout = subLayout;
            holder.descriptionView = descriptionView;
            holder.dateView = dateView;
            holder.divider = divider;

            // 作成したViewHolderを保存
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the bottom divider; recycled rows must reset it, which the else
        // branch does.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        Cocomaga cocomaga = getItem(position);

        // The position tag lets the shared listener find the tapped item. It is set again on every
        // bind because rows are recycled across positions.
        holder.subLayout.setTag(position);
        holder.subLayout.setOnClickListener(mParent);

        // Items that FeedStore has not recorded get the head color, and recorded ones get the menu
        // color.
        if (!FeedStore.hasCocomagaNewsId(cocomaga.type, cocomaga.id)) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.default_mana_head_color));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.default_menu_color));

        }


        Logger.logError(FeedStore.hasCocomagaNewsId(cocomaga.type, cocomaga.id));
        // データを設定して返す
        if (cocomaga != null) {
            holder.descriptionView.setText(cocomaga.description);
            holder.dateView.setText(DateUtil.formatRelativeTime(cocomaga.created));
        }
        return convertView;
    }

    /**
     * Holds the row's views, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout layout;
        LinearLayout subLayout;
        TextView descriptionView;
        TextView dateView;
        View divider;
    }
}
