/*
 * Turns the items of one result page into grid cells. A cell layout is inflated only when the grid
 * has none to recycle, and its icon and label views are kept in a ViewHolder stored as the cell's
 * tag. The binding branch is chosen by the item's runtime type. An item of any other type leaves a
 * recycled cell with its previous contents, or a new cell as inflated.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.themestore.model.TagItem;

/**
 * Grid cell adapter for lists holding TagItem, ResolveInfo or AppInfo. Each cell shows an icon
 * and, if showText is set, a label.
 */
public class SearchItemAdapter extends ArrayAdapter {

	/**
	 * タグのラベルをグレーの文字色で表示するか
	 */
	private boolean highlight = false;
    private Context context;
    private LayoutInflater inflater;
    private boolean showText;

    public SearchItemAdapter(Context context, ArrayList<?> items, boolean showText, boolean highlight) {
        // The resource id 0 is never used for inflation, because getView is overridden and builds
        // the cells itself.
        super(context, 0, items);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showText = showText;
        this.highlight = highlight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();
        // A recycled cell already carries its holder as its tag, so findViewById runs only once
        // per cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_search_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            holder.label.setOnTouchListener(null);

            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }

        if(getItem(position) instanceof TagItem) {
	        TagItem item = (TagItem) getItem(position);
	        //ラベル
	        if(showText) {
	        	holder.label.setText(item.name);
	        	holder.label.setVisibility(View.VISIBLE);
	        	// highlight is fixed for the adapter, so every TagItem label in the grid gets the
	        	// same color. The color is set only when highlight is true and is never reset
	        	// otherwise.
	        	if(highlight) {
		        	holder.label.setTextColor(context.getResources().getColor(R.color.cocoppa_gray));
	        	}
	        }else {
	        	holder.label.setVisibility(View.GONE);
	        }

	        //アイコン
	        if(item.imageResourceId > 0) {
	        	holder.icon.setImageResource(item.imageResourceId);
	        }else {
	        	holder.icon.setImageResource(R.drawable.ic_launcher);
	        }
        }else if(getItem(position) instanceof ResolveInfo) {
        	ResolveInfo item = (ResolveInfo) getItem(position);

	        //ラベル
	        if(showText) {
	        	// Label and icon are loaded through the PackageManager on every bind, recycled
	        	// cells included.
	        	holder.label.setText(item.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
	        	holder.label.setVisibility(View.VISIBLE);
	        }else {
	        	holder.label.setVisibility(View.GONE);
	        }

	        //アイコン
	        holder.icon.setImageDrawable(item.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        }else if(getItem(position) instanceof AppInfo) {
        	AppInfo item = (AppInfo) getItem(position);

	        //ラベル
	        if(showText) {
	        	holder.label.setText(item.getLabel());
	        	holder.label.setVisibility(View.VISIBLE);
	        }else {
	        	holder.label.setVisibility(View.GONE);
	        }

	        //アイコン
	        holder.icon.setImageBitmap(item.getIconBitmap());
        }

        return convertView;
    }

    static class ViewHolder {
    	ImageView icon;
    	TextView label;
    }
}
