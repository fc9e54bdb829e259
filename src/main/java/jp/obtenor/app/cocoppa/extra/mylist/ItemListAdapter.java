/*
 * Binds a list of MyListItem objects to rows inflated from item_my_list, showing each item's name
 * and icon. Each row view gets an ItemViewHolder stored in its tag, so the child views are looked
 * up once and reused when the list recycles the row.
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;

public class ItemListAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    /**
     * getCount, getItem and getItemId all read this list directly, so the list passed to the
     * constructor is the one the adapter reports on.
     */
    List<MyListItem> items;

    public ItemListAdapter(Context context, List<MyListItem> items) {
        // The layout id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row creation.
        super(context, 0, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MyListItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the item itself, not from its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyListItem item = getItemAt(position);
        final ItemViewHolder holder;

        // A layout is inflated and its views are looked up only when there is no recycled view;
        // otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_list, null);

            holder = new ItemViewHolder();
            holder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
            holder.title = (TextView)convertView.findViewById(R.id.title_text);
            holder.icon = (ImageView)convertView.findViewById(R.id.shortcut_icon);

            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // -- set image and title
        if (item != null) {
            // The null checks let a layout leave out the title or icon view.
            if (holder.title != null) {
                holder.title.setText(item.getName());
            }
            if (holder.icon != null) {
                holder.icon.setImageBitmap(item.getIcon());
            }
        }

        // The tag is written on every bind because a recycled row may still carry the position it
        // had before.
        holder.layout.setTag(position);
        return convertView;
    }

    static class ItemViewHolder {
        LinearLayout layout;
        TextView title;
        ImageView icon;
    }
}
