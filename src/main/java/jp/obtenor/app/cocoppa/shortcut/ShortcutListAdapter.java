/*
 * Binds ShortcutItem objects to item_shortcut_list rows inside a MultiButtonListView. Each bind
 * loads the item's image into both the front and back image views and uses the state to choose
 * which one is visible. The flag decides the badge, and the type decides the type icon. The bind
 * also sets the title, the checkbox visibility and the checked state. Clicks on the top area and
 * the checkbox go to the list view itself, which reads the row position from the tags set at the
 * end of getView.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class ShortcutListAdapter extends ArrayAdapter<ShortcutItem> {
	private LayoutInflater inflater;
	private Context context;

	public ShortcutListAdapter(Context context, List<ShortcutItem> items) {
		super(context, 0, items);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This new holder is used only for a newly inflated row; a recycled row replaces it with
		// the one stored in its tag.
		RowViewHolder holder = new RowViewHolder();
		MultiButtonListView listView = null;

		// If the parent is any other ViewGroup, the cast throws, the warning is logged and the
		// click listeners below are set to null.
		try {
			listView = (MultiButtonListView)parent;
		} catch (Exception e) {
			Logger.logWarning(e);
		}

		// 描画処理
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shortcut_list,	null);

			holder.layoutTop = (LinearLayout) convertView.findViewById(R.id.layout_top);
			holder.frameLeft = (FrameLayout) convertView.findViewById(R.id.frame_left);
			holder.imageFront = (ScaleImageView) convertView
					.findViewById(R.id.item_imagefront);
			holder.frameRight = (FrameLayout) convertView.findViewById(R.id.frame_right);
			holder.imageBack = (ScaleImageView) convertView
					.findViewById(R.id.item_imageback);
			holder.badgeImage = (ImageView) convertView
					.findViewById(R.id.item_badge);

			holder.layoutBottom = (LinearLayout) convertView
					.findViewById(R.id.layout_bottom);

			holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);

			convertView.setTag(holder);

			holder.imageFront.setOnTouchListener(null);
			holder.imageBack.setOnTouchListener(null);

			// Listeners are attached only on inflation, so a recycled row keeps the list view it
			// was first inflated for. The position tags set at the end tell that list view which
			// item was tapped.
			holder.layoutTop.setOnClickListener(listView);
			holder.checkBox.setOnClickListener(listView);
		} else {
			holder = (RowViewHolder) convertView.getTag();
		}
		ShortcutItem data = getItem(position);

		if (data != null) {
			if (holder.imageBack != null && holder.imageFront != null) {
				// Both image views load the same URL with no_icon as the placeholder. The state
				// check below decides which of them is shown.
				BitmapUtil.loadImage(context, R.drawable.no_icon, data.getImageUrl(), holder.imageBack);
				holder.imageBack.setBackgroundResource(R.drawable.bgd_badge);
				holder.imageBack.setVisibility(View.GONE);

				BitmapUtil.loadImage(context, R.drawable.no_icon, data.getImageUrl(), holder.imageFront);
				holder.imageFront.setBackgroundResource(R.drawable.bgd_badge);

				// State 1 shows the front image alone; any other value, 0 included, shows the back
				// image together with the right frame.
				if (data.getState() == 1) {
					holder.imageFront.setVisibility(View.VISIBLE);
					holder.imageBack.setVisibility(View.GONE);
					holder.frameRight.setVisibility(View.GONE);
				} else {
					holder.imageFront.setVisibility(View.GONE);
					holder.imageBack.setVisibility(View.VISIBLE);
					holder.frameRight.setVisibility(View.VISIBLE);
				}
				//- ShortcutItemのflagの値でバッジの表示、非表示を切り替える
				if (data.getFlag() == 1) {
					holder.badgeImage.setVisibility(View.VISIBLE);
				} else {
					holder.badgeImage.setVisibility(View.GONE);
				}
			}

			// type毎にアイコンを変更
			switch (data.getType()) {
			case 102:
				holder.typeIcon.setImageResource(R.drawable.icon_shortcut_movie);
				break;

			case 103:
				holder.typeIcon.setImageResource(R.drawable.icon_shortcut_app);
				break;

			case 104:
				holder.typeIcon.setImageResource(R.drawable.icon_shortcut_card);
				break;

			case 105:
				holder.typeIcon.setImageResource(R.drawable.icon_list_link);
				break;

			default:
				// Types outside 102 to 105 use the item's own bitmap. When it has none,
				// icon_shortcut_default is decoded from resources on every bind.
				if (data.getIcon() == null) {
					holder.typeIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_shortcut_default));
				} else {
					holder.typeIcon.setImageBitmap(data.getIcon());
				}
				break;
			}

			// タイトルを設定
			if (!TextUtils.isEmpty(data.getTitle())) {
				holder.titleText.setText(data.getTitle());
			} else {
				holder.titleText.setText("");
			}

			// For example, an item with no subtitle and no package name gets the bottom layout and
			// checkbox hidden and subtitleText shown. An item with either one gets the bottom
			// layout, plus the checkbox unless the item is hidden.
			if (TextUtils.isEmpty(data.getSubtitle()) && TextUtils.isEmpty(data.getPackageName())) {
				holder.layoutBottom.setVisibility(View.GONE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.layoutBottom.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.GONE);
				holder.checkBox.setVisibility(data.hidden == false ? View.VISIBLE : View.GONE);
			}

			// チェックボックスを設定
			holder.checkBox.setChecked(data.isChecked());
		}

		// position情報をセット
		holder.layoutTop.setTag(position);
		// Like the top layout, the checkbox is tagged with its position on every bind, null items
		// included, because one list view click handler serves every row.
		holder.checkBox.setTag(position);

		return convertView;
	}

	// ビュー
	static class RowViewHolder {
		LinearLayout layoutTop;
		FrameLayout frameLeft;
		ScaleImageView imageFront;
		FrameLayout frameRight;
		ScaleImageView imageBack;
		ImageView badgeImage;

		LinearLayout layoutBottom;
		ImageView typeIcon;
		TextView titleText;
		TextView subtitleText;
		CheckBox checkBox;
	}
}
