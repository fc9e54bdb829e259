/*
 * Binds AppEntry items to item_shortcut_app rows and reports taps on the icon or label through
 * OnAppSelectedListener. Each bind shows no_icon at once, tags the icon view with the entry's
 * package name and starts an IconLoaderTask. That task replaces the placeholder only if the view
 * still carries the same tag when loading ends, so a recycled row doesn't receive an earlier
 * entry's icon.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;

public class AppListAdapter extends ArrayAdapter<AppEntry> {
	private final LayoutInflater inflater;
	private Context context;
	private PackageManager packageManager;
	private OnAppSelectedListener listener;

	public AppListAdapter(Context context, List<AppEntry> models, OnAppSelectedListener listener) {
		super(context, 0, models);
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.context = context;
		this.packageManager = context.getPackageManager();
		this.listener = listener;
	}

	// 描画処理
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shortcut_app, null);
			holder = new ListItemHolder();
			holder.icon = (ScaleImageView) convertView.findViewById(R.id.icon);
			holder.label = (TextView) convertView.findViewById(R.id.label);

			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		// 描画
		final AppEntry model = getItem(position);

		holder.label.setText(model.getLabel());
		// Reset before loading, so a recycled row doesn't show the previous entry's icon while the
		// new one loads.
		holder.icon.setImageResource(R.drawable.no_icon);

		// Must be set before the task is built: IconLoaderTask reads this tag in its constructor
		// and compares it again when it finishes.
		holder.icon.setTag(model.getPackageName());
		new IconLoaderTask(holder.icon, packageManager, context).execute(model);

		// Built on every bind, so the callback captures this position's entry and not the entry
		// the recycled row showed before.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAppSelected(model);
				}
			}
		};
		holder.icon.setOnClickListener(clickListener);
		holder.label.setOnClickListener(clickListener);

		return convertView;
	}

	// コールバック
	public interface OnAppSelectedListener {
		void onAppSelected(AppEntry app);
	}

	// ビュー
	static class ListItemHolder {
		ScaleImageView icon;
		TextView label;
	}
}
