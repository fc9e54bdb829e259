package jp.obtenor.app.cocoppa.extra.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.network.gsonmodel.News;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * Adapter for the news feed rows. Each row shows a message chosen by the news type, a relative
 * time, an optional user strip, a material thumbnail and a read or unread background.
 */
public class NewsListAdapter extends ArrayAdapter<News> {

    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Index of the last item, used to hide the separator on the final row. It is -1 for an empty
     * list, so no position matches.
     */
    private int mMaxSize;

    public NewsListAdapter(Context context, List<News> objects) {
        super(context, 0, objects);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Valid only until the list changes. notifyDataSetChanged recomputes it.
        mMaxSize = objects.size() - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Clicks on row parts go to the list view itself. If the parent is not a
        // MultiButtonListView, the cast fails, lv stays null and those views get no click
        // listener.
        MultiButtonListView lv = null;
        try {
            lv = (MultiButtonListView) parent;
        } catch (Exception e) {
            Logger.logWarning(e);
        }

        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the row's root element are ignored.
            convertView = mInflater.inflate(R.layout.row_news, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layout_main);
            holder.layoutMain2 = (LinearLayout) convertView.findViewById(R.id.layout_main2);
            holder.userLayout = (RelativeLayout) convertView.findViewById(R.id.layout_user);
            holder.imageUserIcon = (ScaleImageView) convertView.findViewById(R.id.img_user_icon);
            holder.imageIcon = (ScaleImageView) convertView.findViewById(R.id.img_icon);
            holder.imageWpHs = (ScaleImageView) convertView.findViewById(R.id.img_wallpaper_homescreen);
            holder.layoutIcon = (RelativeLayout) convertView.findViewById(R.id.layout_img_icon);
            holder.layoutWpHs = (RelativeLayout) convertView.findViewById(R.id.layout_img_wallpaper_homescreen);
            // The message view is looked up by the support library's "text" id, so the row layout
            // must declare that id.
            holder.text = (TextView) convertView.findViewById(android.support.v4.R.id.text);
            holder.date = (TextView) convertView.findViewById(R.id.text_date);
            holder.line = (LinearLayout) convertView.findViewById(R.id.line);
            holder.bgUserLayout = (LinearLayout) convertView.findViewById(R.id.bg_user_layout);
            // Listeners are attached once per inflated view. The row position is supplied on every
            // bind through each view's tag.
            holder.layoutMain2.setOnClickListener(lv);
            holder.imageUserIcon.setOnClickListener(lv);
            holder.imageIcon.setOnClickListener(lv);
            holder.imageWpHs.setOnClickListener(lv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final News news = getItem(position);

        // Stays empty for any type not listed below. It also stays empty for the three approval
        // types when status is neither "a" nor "d".
        String nameText = "";
        if ("icon_info".equals(news.getType())) {
            if ("a".equals(news.getMaterial().status)) {
                nameText = mContext.getString(R.string.row_news_approved);
            } else if ("d".equals(news.getMaterial().status)) {
                nameText = mContext.getString(R.string.row_news_disapproval);
            }
        } else if ("wp_info".equals(news.getType())) {
            if ("a".equals(news.getMaterial().status)) {
                nameText = mContext.getString(R.string.row_news_approved);
            } else if ("d".equals(news.getMaterial().status)) {
                nameText = mContext.getString(R.string.row_news_disapproval);
            }
        } else if ("hs_info".equals(news.getType())) {
            if ("a".equals(news.getMaterial().status)) {
                nameText = mContext.getString(R.string.row_news_approved);
            } else if ("d".equals(news.getMaterial().status)) {
                nameText = mContext.getString(R.string.row_news_disapproval);
            }
        } else if ("good_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_good_icon, news.getUser().name);
        } else if ("wp_good_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_good_wp, news.getUser().name);
        } else if ("hs_good_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_good_hs, news.getUser().name);
        } else if ("comment_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_comment_icon, news.getUser().name);
        } else if ("wp_comment_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_comment_wp, news.getUser().name);
        } else if ("hs_comment_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_comment_hs, news.getUser().name);
        } else if ("reply_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_reply_icon, news.getUser().name);
        } else if ("wp_reply_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_reply_icon, news.getUser().name);
        } else if ("hs_reply_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_reply_icon, news.getUser().name);
        } else if ("myboard_post_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_myboard_post, news.getUser().name);
        } else if ("myboard_reply_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_reply_icon, news.getUser().name);
        } else if ("userboard_post_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_userboard_post, news.getUser().name);
        } else if ("userboard_reply_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_reply_icon, news.getUser().name);
        } else if ("follow_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_follow, news.getUser().name);
        } else if ("cocoppa_play_request".equals(news.getType())) {
            // Play requests show the server's message as is, instead of a formatted string.
            nameText = news.getMessage();
        } else if ("requestboard_post_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.requestboard_info1, news.getUser().name);
            // A count above 1 switches to the grouped wording. For example, a count of 3 uses
            // requestboard_info2 instead of requestboard_info1.
            if (news.getCount() > 1) {
                nameText = mContext.getString(R.string.requestboard_info2, news.getUser().name);
            }
        } else if ("requestboard_comment_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.requestboard_info4, news.getUser().name);
            if (news.getCount() > 1) {
                nameText = mContext.getString(R.string.requestboard_info5, news.getUser().name);
            }
        } else if ("requestboard_reply_info".equals(news.getType())) {
            nameText = mContext.getString(R.string.row_news_reply_icon, news.getUser().name);
        }
        Logger.logError(news.getType(), news.getCount());

        // This is a substring match, so every type whose name contains "wp" or "hs" reserves five
        // lines and all others reserve three. A new type name containing either pair also gets
        // five lines.
        if (news.getType().contains("wp") || news.getType().contains("hs")) {
            holder.text.setMinLines(5);
        } else {
            holder.text.setMinLines(3);
        }
        holder.text.setText(nameText);
        holder.date.setText(DateUtil.formatRelativeTime(news.getTime()));

        // Only these two approval types hide the user strip; hs_info still shows it.
        if ("icon_info".equals(news.getType()) || "wp_info".equals(news.getType())) {
            holder.userLayout.setVisibility(View.GONE);
        } else {
            holder.userLayout.setVisibility(View.VISIBLE);
        }

        // UserIcon
        if (!TextUtils.isEmpty(news.getUser().image)) {
            BitmapUtil.loadImage(mContext, R.drawable.user_icon_75, news.getUser().image, holder.imageUserIcon);
            // Removes the click listener set at inflation, so user icon taps never reach the list
            // view. Both branches do this.
            holder.imageUserIcon.setOnTouchListener(null);
            holder.imageUserIcon.setOnClickListener(null);
        } else {
            holder.imageUserIcon.setImageResource(R.drawable.user_icon_75);
            holder.imageUserIcon.setOnTouchListener(null);
            holder.imageUserIcon.setOnClickListener(null);
        }

        // With no material, both thumbnail containers are hidden.
        if (news.getMaterial() != null) {
            if ("icon".equals(news.getMaterial().type)) {
                // Icon
                BitmapUtil.loadImage(mContext, R.drawable.icon_noimage, news.getMaterial().image, holder.imageIcon);
                holder.imageIcon.setBackgroundResource(R.drawable.icon_border);
                holder.layoutIcon.setVisibility(View.VISIBLE);
                holder.layoutWpHs.setVisibility(View.GONE);
            } else {
                // The placeholder for non-icon materials is chosen from the material's height,
                // passed as a decimal string.
                int id = BitmapUtil.getScreenBackgroundResId(Integer.toString(news.getMaterial().height));
                BitmapUtil.loadImage(mContext, id, news.getMaterial().image, holder.imageWpHs);
                holder.layoutIcon.setVisibility(View.GONE);
                holder.layoutWpHs.setVisibility(View.VISIBLE);
            }
        } else {
            holder.layoutIcon.setVisibility(View.GONE);
            holder.layoutWpHs.setVisibility(View.GONE);
        }

        // Tags carry the adapter position so the shared click handler can tell which row was
        // tapped. They must be reset on every bind because views are recycled.
        holder.layoutMain2.setTag(position);
        holder.imageUserIcon.setTag(position);
        holder.imageWpHs.setTag(position);
        holder.imageIcon.setTag(position);

        // Only isRead == 1 counts as read. Any other value gets the unread look.
        if (news.isRead() == 1) {
            holder.layoutMain.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_20));
            holder.bgUserLayout.setBackgroundResource(R.drawable.bar_select_white_mini);
        } else {
            holder.layoutMain.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_0));
            holder.bgUserLayout.setBackgroundResource(R.drawable.bar_select_white_mini2);
        }

        // Each bind replaces the previous touch listener. Down and move show the unread look.
        // Every other action, including up and cancel, shows the read look whatever isRead says.
        // Returning false lets the normal click still fire.
        holder.layoutMain2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logError("---------------event:" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_0));
                        v.findViewById(R.id.bg_user_layout).setBackgroundResource(R.drawable.bar_select_white_mini2);
                        break;
                    default:
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_20));
                        v.findViewById(R.id.bg_user_layout).setBackgroundResource(R.drawable.bar_select_white_mini);
                }
                return false;
            }
        });

        // the last row has no separator line
        if (position == mMaxSize) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * ArrayAdapter's add, remove and clear call this while notifyOnChange is on, which keeps
     * mMaxSize in step. Edits made directly to the backing list need an explicit call.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // For example, after the list grows to 20 items, the separator is hidden on position 19.
        mMaxSize = getCount() - 1;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout layoutMain;
        LinearLayout layoutMain2;
        RelativeLayout userLayout;
        ScaleImageView imageUserIcon;
        ScaleImageView imageIcon;
        ScaleImageView imageWpHs;
        RelativeLayout layoutIcon;
        RelativeLayout layoutWpHs;
        TextView text;
        TextView date;
        LinearLayout line;
        LinearLayout bgUserLayout;
    }
}
