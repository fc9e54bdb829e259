/*
 * Binds recommended users to list rows. Each row shows an icon, a name, an optional @-handle and a
 * follow button styled by the user's follow state. The constructor reads two ColorStateLists from
 * XML once, one for followed and one for unfollowed button text. getView inflates a row only when
 * no recycled view is given, keeps its child views in a RecommendViewHolder stored as the view's
 * tag, then fills the row from the Recommend at that position. The clickable views get the row
 * position as tag and the parent list view as click listener.
 */
package jp.obtenor.app.cocoppa.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.io.IOException;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.Recommend;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.ScaleImageView;

import org.xmlpull.v1.XmlPullParserException;

public class RecommendAdapter extends ArrayAdapter<Recommend> {
    private final LayoutInflater inflater;
    private Context context;
    private ColorStateList followedTextColor;
    private ColorStateList unfollowedTextColor;

	@SuppressLint("ResourceType")
	public RecommendAdapter(Context context, List<Recommend> packageList) {
        // Resource id 0 is passed because getView inflates its own layout and never calls
        // ArrayAdapter's default row creation.
        super(context, 0, packageList);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        XmlResourceParser xrp = context.getResources().getXml(R.color.recommend_adapter_xrp);
        XmlResourceParser xrp2 = context.getResources().getXml(R.color.recommend_adapter_xrp2);
        //ColorStateListの生成
        try {
            followedTextColor = ColorStateList.createFromXml(context.getResources(), xrp);
            unfollowedTextColor = ColorStateList.createFromXml(context.getResources(), xrp2);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xrp.close();
			xrp2.close();
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is cast so it can act as the click listener for the row's views; if the cast
		// throws, a warning is logged and listView stays null, so the setOnClickListener calls
		// below receive null.
		MultiButtonListView listView = null;
		try {
			listView = (MultiButtonListView)parent;
		} catch (Exception e) {
            Logger.logWarning(e);
		}

		RecommendViewHolder holder = null;
		// A row is inflated only when the list offers no recycled view; the holder keeps the
		// findViewById results so later binds of that view skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_adapter_convert_view, null);
			ScaleImageView icon = (ScaleImageView)convertView.findViewById(R.id.icon);
			TextView nameText = (TextView)convertView.findViewById(R.id.name);
			TextView pnameText = (TextView)convertView.findViewById(R.id.p_name);
			LinearLayout rootLayout = (LinearLayout)convertView.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
			holder = new RecommendViewHolder();
			holder.icon = icon;
			holder.nameText = nameText;
			holder.pnameText = pnameText;
			holder.rootLayout = rootLayout;

			holder.followButton = (LinearLayout)convertView.findViewById(R.id.follow_button);
			holder.followIcon = (ImageView)convertView.findViewById(R.id.follow_icon);
			holder.followText = (TextView)convertView.findViewById(R.id.follow_text);

            holder.extraLayout = (LinearLayout)convertView.findViewById(R.id.extra_layout);

			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder)convertView.getTag();
		}

		Recommend data = getItem(position);
		// A null item leaves the recycled row's old text and button in place; only the extra
		// layout and the click wiring below are updated.
		if (data != null) {
            BitmapUtil.loadImage(context, R.drawable.recommend_adapter, data.getUserImage(), holder.icon);
			holder.nameText.setText(data.getUserName());
            // Example: a pName of "abc" shows "@abc", while null or empty clears the text so a
            // recycled row does not keep an old handle.
            if (TextUtils.isEmpty(data.getPName())) {
            	holder.pnameText.setText("");
            } else {
                holder.pnameText.setText("@" + data.getPName());
            }

            //自分自身はフォローボタンを非表示
            if (data.userId == UserPrefs.getUserId()) {
            	// INVISIBLE, unlike GONE, keeps the button's space in the row layout.
            	holder.followButton.setVisibility(View.INVISIBLE);

            } else {
            	holder.followButton.setVisibility(View.VISIBLE);

                // A value above -1 from MyApplication.getFollowState replaces the server's isFollow2,
                // so follow changes made elsewhere show here.
                if (MyApplication.getFollowState(data.userId) > -1){
                    data.isFollow2 = MyApplication.getFollowState(data.userId);
                }

	    		// Only 1 counts as followed; any other value, including 0, gets the unfollowed
	    		// background, icon, text and colour.
	    		if (data.isFollow2 == 1) {
	    			holder.followButton.setBackgroundResource(R.drawable.recommend_adapter_follow_button_3);
					holder.followIcon.setImageResource(R.drawable.recommend_adapter_follow_icon_2);
            		holder.followText.setText(context.getString(R.string.recommend_adapter_follow_text_2));
					holder.followText.setTextColor(followedTextColor);
				} else {
	            	holder.followButton.setBackgroundResource(R.drawable.recommend_adapter_follow_button_2);
					holder.followIcon.setImageResource(R.drawable.recommend_adapter_follow_icon);
            		holder.followText.setText(context.getString(R.string.recommend_adapter_follow_text));
					holder.followText.setTextColor(unfollowedTextColor);
				}
            }

            // When logged in, the button gets its row position as tag and the parent list as
            // listener; when logged out it gets a separate background and white text over whatever
            // follow style was chosen above, and no tag or listener is set here.
            if (UserPrefs.isLoggedIn()) {
		        holder.followButton.setTag(position);
	    		holder.followButton.setOnClickListener(listView);
            } else {
	    		holder.followButton.setBackgroundResource(R.drawable.recommend_adapter_follow_button);
				holder.followText.setTextColor(Color.parseColor("#ffffff"));
            }
		}

		holder.extraLayout.setVisibility(View.GONE);
        // The icon and root layout are tagged again on every bind, since a recycled view would
        // otherwise still carry the position of the row it last showed.
        holder.icon.setTag(position);
		holder.icon.setOnClickListener(listView);

        holder.rootLayout.setTag(position);
		holder.rootLayout.setOnClickListener(listView);

		return convertView;
	}


	/**
	 * Holds the child views of one inflated row and is reused whenever that view is recycled.
	 */
	static class RecommendViewHolder
	{
		LinearLayout rootLayout;
		ScaleImageView icon;
		TextView nameText;
		TextView pnameText;

		LinearLayout extraLayout;
		LinearLayout followButton;
		TextView followText;
		ImageView followIcon;
	}


}
