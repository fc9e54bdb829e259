/*
 * List adapter for user rows: each row shows the user's image with country, name, an "@" handle
 * and a follow button. Row views are reused through a ViewHolder kept in the view's tag. Every
 * clickable part is tagged with its row position and given the parent list as its click listener,
 * so the list decides what a click does.
 */
package jp.obtenor.app.cocoppa.extra;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class FriendsAdapter extends ArrayAdapter<SimpleUser2> {

	private final LayoutInflater inflater;
	private Context context;

	/**
	 * Built once per inflated row; the constructor fills the fields from that row view.
	 */
	static class ViewHolder {
		@InjectView(R.id.layout_main)
		LinearLayout main;
		@InjectView(R.id.icon)
		CCUserImageView ccUserImageView;
		@InjectView(R.id.name)
		TextView name;
		@InjectView(R.id.p_name)
		TextView pName;
		@InjectView(R.id.button)
		LinearLayout button;
		@InjectView(R.id.text_follow)
		TextView textFollow;
		
		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	public FriendsAdapter(Context context, List<SimpleUser2> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If the parent is not a MultiButtonListView the cast throws, the warning is logged and l
		// stays null, so the click listeners set below are null and those clicks do nothing.
		MultiButtonListView l = null;
		try {
			l = ((MultiButtonListView) parent);
		} catch (Exception e) {
			Logger.logWarning(e);
		}

		SimpleUser2 item = getItem(position);

		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_others_users, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ccUserImageView.setBuilder(new CCUserImageView.Builder(item.image).withCountry(item.country));
		holder.ccUserImageView.mImage.setTag(Integer.valueOf(position));
		holder.ccUserImageView.mImage.setOnClickListener(l);

		holder.name.setText(item.name);
		// An empty handle shows nothing; "abc" shows "@abc".
		if(TextUtils.isEmpty(item.pName)){
			holder.pName.setText("");
		}else{
			holder.pName.setText("@"+item.pName);
		}
		holder.main.setTag(Integer.valueOf(position));
		holder.main.setOnClickListener(l);
		
		// 自分はフォローできない
		if (item.userId == UserPrefs.getUserId()) {
			holder.button.setVisibility(View.INVISIBLE);
		} else {
			holder.button.setVisibility(View.VISIBLE);

			// A stored follow state above -1 replaces the item's isFollow, and the item itself
			// keeps the new value.
			if (MyApplication.getFollowState(item.userId) > -1) {
				item.isFollow = MyApplication.getFollowState(item.userId);

			}

			// The button is drawn in its active style only when isFollow equals 1.
			ViewHelpers.applyTabStyle(item.isFollow == 1, holder.button, holder.textFollow);
		}
		holder.button.setTag(Integer.valueOf(position));
		holder.button.setOnClickListener(l);
		return convertView;
	}

}
