/*
 * Binds AppEntry items to item_shortcut_item rows and reuses recycled rows through a holder stored
 * in the row's tag. Each row shows the entry's label and an icon drawn from the entry's package
 * resources, loaded synchronously on the UI thread. When that icon can't be resolved, the row
 * falls back to no_icon and the label "--".
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;

public class AppItemAdapter extends ArrayAdapter<AppEntry> {
	private final LayoutInflater inflater;
	private Context context;
	private PackageManager packageManager;

	public AppItemAdapter(Context context, List<AppEntry> models) {
		super(context, 0, models);
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	// 描画処理
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppEntry data = getItem(position);
		ItemViewHolder holder;

		// Only a freshly inflated row looks up its views; a recycled row gets the holder back from
		// the tag set here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shortcut_item, null);

			TextView label    = (TextView) convertView.findViewById(R.id.item_label);
			ImageView icon = (ImageView)convertView.findViewById(R.id.item_icon);

			holder = new ItemViewHolder();
			holder.icon = icon;
			holder.label = label;

			convertView.setTag(holder);
		}
		else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// 描画処理
		if (data != null) {
			// ラベルを設定
			if (holder.label != null) {
				holder.label.setText(data.getLabel());
			}
			// アイコン取得
			if (holder.icon != null) {
				// The conditions short-circuit left to right, so getDrawable is only called with a
				// non-empty package, a non-zero id and a package manager. A null drawable also
				// counts as failure.
				if (TextUtils.isEmpty(data.getPackageName()) || data.getIconResource() == 0 ||
						packageManager == null ||
						packageManager.getDrawable(data.getPackageName(), data.getIconResource(), null) == null) {
					// 不正な値の場合はデフォルトアイコンを使用する
					holder.icon.setImageResource(R.drawable.no_icon);
					// Overwrites the label set above, so an entry whose icon can't be loaded shows
					// "--" instead of its name.
					holder.label.setText("--");
				} else {
					// Looks the drawable up a second time, because the result of the check above
					// isn't kept.
					Drawable drawable = packageManager.getDrawable(data.getPackageName(), data.getIconResource(), null);
					holder.icon.setImageDrawable(drawable);
				}
			}
		}
		return convertView;
	}

	// ビュー
	static class ItemViewHolder {
		ImageView icon;
		TextView label;
	}
}
