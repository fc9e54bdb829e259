/*
 * Turns a list of Feed items into rows of one shared layout, showing one of three sections per
 * item depending on feed.mode: a hot-user section, a special/tie-up banner, or the normal post
 * section. bindView reuses recycled rows through a ViewHolder filled by ButterKnife, so every
 * branch resets the visibility, text, images and click listeners that another mode may have
 * changed earlier. User taps are forwarded to the FeedActionListener, always after a null check.
 * toModeGroup reduces detailed modes to a few groups that decide which callback a whole-row tap
 * triggers. A per-adapter list of pending user ids, together with hideFollow and the login state,
 * decides how the follow button and like icon look.
 */
package jp.obtenor.app.cocoppa.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.Feed;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleHs;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleWp;
import jp.obtenor.app.cocoppa.page.user.FlagImageCache;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class FeedAdapter extends ArrayAdapter<Feed> {

    /**
     * Callbacks for taps on a row. ids come straight from Feed, SimpleWp, SimpleHs or material
     * fields, the boolean flags are true only when the matching kisekae flag equals 1, and mode is
     * the raw feed.mode string, not its group.
     */
    interface FeedActionListener {
        void onFeedClick(Feed feed);

        void onFollowClick(View v, Feed feed);

        void onCommentClick(View v, Feed feed);

        void onIconClick(long id, boolean isKisekae, String mode);

        void onWpClick(long id, boolean isKisekae, String mode);

        void onHsClick(long id, String mode);

        void onKisekaeClick(long kisekaeId);

        /**
         * Called from the whole-row tap when the mode group is myboard, with the feed's current
         * isGood value and goods count.
         */
        void onLikeClick(long feedId, int isGood, long goods);

        /**
         * Receives feed.click as url, and the feed's own id and image for the tapped special or
         * tie-up banner.
         */
        void onSpecialClick(String mode, String subClickUrl, String subClickType, String clickType,
                String url, long id, String image);

        void onUserClick(long id);
    }

    /**
     * Holder stored as the row's tag so that recycled rows skip the id lookups. It spans three
     * top-level sections (normal, hot user and special), and bindView makes exactly one of them
     * visible per bind.
     */
    static class ViewHolder {
        @InjectView(R.id.layout_main)
        LinearLayout mainLayout;

        @InjectView(R.id.normal_layout)
        RelativeLayout normalLayout;

        @InjectView(R.id.normal_image_layout)
        RelativeLayout normalImageLayout;

        @InjectView(R.id.hot_user_layout)
        LinearLayout hotUserLayout;

        @InjectView(R.id.normal_icon_imageview)
        ScaleImageView normalIconView;

        @InjectView(R.id.normal_wp_imageview)
        ScaleImageView normalWpView;

        @InjectView(R.id.normal_bg_layout)
        LinearLayout normalIconBgLayout;

        /**
         * Outer container of the normal item image. The myboard branch sets it INVISIBLE, or GONE
         * when the material type is unknown, while the other normal modes set it VISIBLE again.
         */
        @InjectView(R.id.normal_image_bg_layout)
        RelativeLayout notmalImageBgLayout;

        @InjectView(R.id.normal_item_name_textview)
        TextView normalItemNameView;

        @InjectView(R.id.normal_title_textview)
        TextView normalTitleView;

        @InjectView(R.id.normal_user_image_imageview)
        ScaleImageView normalUserImageView;

        @InjectView(R.id.country_img)
        ImageView normalCountryImageView;

        @InjectView(R.id.like_count_textview)
        TextView normalLikeCountView;

        @InjectView(R.id.date_text_view)
        TextView normalDateView;

        @InjectView(R.id.likeLayout)
        LinearLayout normalLikeLayout;

        @InjectView(R.id.likeImageView)
        ImageView normalLikeImageView;

        @InjectView(R.id.commentCount_textview)
        TextView commentCountView;

        @InjectView(R.id.commentLayout)
        LinearLayout commentLayout;

        @InjectView(R.id.commentImageView)
        ImageView commentImageView;

        /**
         * Its RelativeLayout parameters get an ALIGN_BOTTOM rule toggled per bind in the normal
         * non-kisekae, non-friends_like path.
         */
        @InjectView(R.id.button_layout2)
        LinearLayout buttonLayout;

        @InjectView(R.id.followButton)
        LinearLayout followButton;

        @InjectView(R.id.followButtonImage)
        ImageView followButtonImageView;

        @InjectView(R.id.followButtonText)
        TextView followButtonTextView;

        @InjectView(R.id.myboard_image_bg_layout)
        RelativeLayout myboardImageBgLayout;

        @InjectView(R.id.myboard_image_layout)
        RelativeLayout myboardImageLayout;

        @InjectView(R.id.myboard_item_imageview)
        ScaleImageView myboardIconView;

        @InjectView(R.id.myboard_wp_imageview)
        ScaleImageView myboardWpView;

        @InjectView(R.id.myboard_bg_layout)
        LinearLayout myboardIconBgLayout;

        @InjectView(R.id.myboard_item_name_textview)
        TextView myboardTextView;

        @InjectView(R.id.hot_user_profile_imageview)
        ScaleImageView hotUserImageView;

        @InjectView(R.id.hot_user_country_imageview)
        ImageView hotUserCountryView;

        @InjectView(R.id.hot_user_name_textview)
        TextView hotUserNameView;

        @InjectView(R.id.hot_user_followButton)
        LinearLayout hotUserFollowButton;

        @InjectView(R.id.hot_user_followButtonImg)
        ImageView hotUserFollowButtonImageView;

        @InjectView(R.id.hot_user_followButtonText)
        TextView hotUserFollowButtonTextView;

        /**
         * Each child is expected to be a RelativeLayout with a ScaleImageView at index 0 and a
         * background view at index 1. bindView casts on that layout without checking.
         */
        @InjectView(R.id.hot_user_icon_layout)
        LinearLayout hotUserIconLayout;

        /**
         * Same child structure as hotUserIconLayout; it is shared by the wallpaper and homescreen
         * lists of a hot user.
         */
        @InjectView(R.id.hot_user_hswp_layout)
        LinearLayout hotUserHsWpLayout;

        @InjectView(R.id.hot_user_title_textview)
        TextView hotUserTitleTextView;

        @InjectView(R.id.special_layout)
        LinearLayout specialLayout;

        @InjectView(R.id.special_item_imageview)
        ScaleImageView specialImageView;

        @InjectView(R.id.special_title_textview)
        TextView specialTitleView;
    }

    private Context context;

    private final LayoutInflater inflater;

    /**
     * Can be null; every click path checks it before calling, so taps then do nothing.
     */
    private FeedActionListener listener;

    /**
     * Together with UserPrefs.isLoggedIn() this chooses between the follow button and the like
     * icon in normal rows; changes apply on the next bind.
     */
    private boolean hideFollow = false;

    private TreeMap<Integer, android.widget.FrameLayout> frameCache = new TreeMap<Integer, android.widget.FrameLayout>();

    /**
     * User ids whose follow button is drawn in the following style. The list is kept in insertion
     * order and may hold duplicates.
     */
    private ArrayList<Long> pendingIds = new ArrayList<Long>();

    /**
     * Passes resource id 0 to ArrayAdapter. It is never inflated by the superclass because getView
     * is overridden and inflates row_feed itself.
     */
    public FeedAdapter(Context context, List<Feed> objects, boolean hideFollow,
            FeedActionListener listener) {
        super(context, 0, objects);

        this.context = context;

        // Taken once from the context given here; all rows are inflated with it.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listener = listener;

        this.hideFollow = hideFollow;

    }

    /**
     * Delegates every row to bindView, which returns either the recycled view or a newly inflated
     * one.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return bindView(position, convertView, parent);
    }

    /**
     * Inflates and injects a holder only when convertView is null; otherwise it takes the holder
     * from the tag. Because the row may still show a previous item of another mode, each branch
     * below sets visibility explicitly on the sections and sub-views it uses.
     */
    private View bindView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout_ parameters of the row's XML root are not applied
            // against the list parent.
            convertView = inflater.inflate(R.layout.row_feed, null);

            holder = new ViewHolder();
            ButterKnife.inject(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every listener created below captures this feed, so a tap reports the item bound most
        // recently to the row.
        final Feed feed = getItem(position);

        // ホットユーザーレイアウト
        if ("hot_user_icon".equals(feed.mode) || "hot_user_wp".equals(feed.mode)
                || "hot_user_hs".equals(feed.mode)) {
            // Hot-user modes hide both other sections before filling their own.
            holder.normalLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.hotUserLayout.setVisibility(View.VISIBLE);

            // Always hidden for hot users, whatever it showed before.
            holder.hotUserTitleTextView.setVisibility(View.GONE);

            // プロファイル画像
            BitmapUtil.loadImage(this.context, R.drawable.icon_dummy_item, feed.image,
                    holder.hotUserImageView);

            // Both the profile image and the name report feed.id to onUserClick. The normal
            // section instead reports feed.userId.
            holder.hotUserImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(feed.id);
                    }
                }
            });

            // 国旗画像
            loadCountryFlag(holder.hotUserCountryView, feed.country);

            // ユーザー名
            holder.hotUserNameView.setText(feed.name);

            holder.hotUserNameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(feed.id);
                    }
                }
            });

            // フォローボタン
            Logger.logError("-----[HOTユーザ(" + feed.name + ")]フォローステータス："
                    + feed.isFollow);
            // The follow button is hidden when the feed's userId equals the stored own user id, so
            // a user never gets a follow button for themself.
            if (feed.userId == UserPrefs.getUserId()) {
                holder.hotUserFollowButton.setVisibility(View.GONE);
            } else {
                holder.hotUserFollowButton.setVisibility(View.VISIBLE);

                // Only isFollow == 1 gives the following style. Any other value, including 0 or
                // unexpected numbers, shows the follow style.
                if (feed.isFollow == 1) {
                    // フォロー済み
                    holder.hotUserFollowButton.setBackgroundResource(R.drawable.bg_btn_following);
                    holder.hotUserFollowButtonImageView.setImageResource(R.drawable.icon_following);
                    holder.hotUserFollowButtonTextView.setText(context
                            .getString(R.string.follow_btn_following));
                    holder.hotUserFollowButtonTextView.setTextColor(this.context.getResources()
                            .getColor(R.color.cp_follow_text_following));
                } else {
                    // 未フォロー
                    holder.hotUserFollowButton.setBackgroundResource(R.drawable.bg_btn_follow);
                    holder.hotUserFollowButtonImageView.setImageResource(R.drawable.icon_follow);
                    holder.hotUserFollowButtonTextView.setText(context
                            .getString(R.string.follow_btn_follow));
                    holder.hotUserFollowButtonTextView.setTextColor(this.context.getResources()
                            .getColor(R.color.cp_follow_text));
                }

                // The listener is attached only in the visible case; a hidden button keeps
                // whatever listener an earlier bind left on it.
                holder.hotUserFollowButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFollowClick(v, feed);
                        }
                    }
                });
            }

            // Icons take priority over wallpapers, and wallpapers over homescreens. A hot user
            // with both icons and wps shows only the icons.
            if (feed.icons != null && feed.icons.size() > 0) {
                holder.hotUserIconLayout.setVisibility(View.VISIBLE);
                holder.hotUserHsWpLayout.setVisibility(View.GONE);

                // Loops over the layout's slot count, not the list size, so surplus list entries
                // are ignored and surplus slots are handled in the else. For example, 2 icons in 3
                // slots fill slots 0 and 1, and slot 2 becomes INVISIBLE.
                for (int i = 0; i < holder.hotUserIconLayout.getChildCount(); i++) {
                    if (i < feed.icons.size()) {
                        // Set back to VISIBLE because a recycled row may have left this slot
                        // INVISIBLE.
                        holder.hotUserIconLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        ((RelativeLayout) holder.hotUserIconLayout.getChildAt(i)).getChildAt(1)
                                .setBackgroundResource(R.drawable.feed_adapter);

                        // The placeholder resource is shown until feed.icons[i].image loads into
                        // the slot's ScaleImageView at child index 0.
                        BitmapUtil.loadImage(this.context, R.drawable.icon_dummy_item3,
                                feed.icons.get(i).image,
                                (ScaleImageView) ((RelativeLayout) holder.hotUserIconLayout
                                        .getChildAt(i)).getChildAt(0));

                        // The loop variable is copied into a final local so that the anonymous
                        // listener can capture it. The listener reads feed.icons again at tap
                        // time.
                        final int index = i;
                        ((ScaleImageView) ((RelativeLayout) holder.hotUserIconLayout.getChildAt(i))
                                .getChildAt(0)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onIconClick(feed.icons.get(index).id,
                                            feed.icons.get(index).kisekaeFlg == 1, feed.mode);
                                }
                            }
                        });

                    } else {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so filled slots
                        // keep their positions.
                        holder.hotUserIconLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else if (feed.wps != null && feed.wps.size() > 0) {
                holder.hotUserIconLayout.setVisibility(View.GONE);
                holder.hotUserHsWpLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < holder.hotUserHsWpLayout.getChildCount(); i++) {
                    if (i < feed.wps.size()) {
                        // Captured as final so the click listener reports this wallpaper's id and
                        // flag.
                        final SimpleWp wp = feed.wps.get(i);
                        holder.hotUserHsWpLayout.getChildAt(i).setVisibility(View.VISIBLE);

                        // The placeholder resource is derived from the wallpaper's imgHeight
                        // converted to a string, and the same helper is used for homescreens
                        // below.
                        BitmapUtil.loadImage(
                                this.context,
                                BitmapUtil.getScreenBackgroundResId(String
                                        .valueOf(wp.imgHeight)),
                                wp.image,
                                (ScaleImageView) ((RelativeLayout) holder.hotUserHsWpLayout
                                        .getChildAt(i)).getChildAt(0));

                        ((ScaleImageView) ((RelativeLayout) holder.hotUserHsWpLayout.getChildAt(i))
                                .getChildAt(0)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onWpClick(wp.id, wp.kisekaeFlg == 1, feed.mode);
                                }
                            }
                        });

                    } else {
                        holder.hotUserHsWpLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else if (feed.hss != null && feed.hss.size() > 0) {
                holder.hotUserIconLayout.setVisibility(View.GONE);
                holder.hotUserHsWpLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < holder.hotUserHsWpLayout.getChildCount(); i++) {
                    if (i < feed.hss.size()) {
                        final SimpleHs hs = feed.hss.get(i);
                        holder.hotUserHsWpLayout.getChildAt(i).setVisibility(View.VISIBLE);

                        BitmapUtil.loadImage(
                                this.context,
                                BitmapUtil.getScreenBackgroundResId(String
                                        .valueOf(hs.imgHeight)),
                                hs.image,
                                (ScaleImageView) ((RelativeLayout) holder.hotUserHsWpLayout
                                        .getChildAt(i)).getChildAt(0));

                        ((ScaleImageView) ((RelativeLayout) holder.hotUserHsWpLayout.getChildAt(i))
                                .getChildAt(0)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onHsClick(hs.id, feed.mode);
                                }
                            }
                        });
                    } else {
                        holder.hotUserHsWpLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // A hot user with no icons, wallpapers or homescreens shows only the profile part.
                holder.hotUserIconLayout.setVisibility(View.GONE);
                holder.hotUserHsWpLayout.setVisibility(View.GONE);
            }

        } else if ("tieup".equals(feed.mode) || "special".equals(feed.mode)) {
            // tieup and special share this banner section, and the mode string is passed through
            // to onSpecialClick.
            holder.normalLayout.setVisibility(View.GONE);
            holder.hotUserLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.VISIBLE);

            BitmapUtil.loadImage(this.context, R.drawable.mat_mask2, feed.image,
                    holder.specialImageView);

            holder.specialImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpecialClick(feed.mode, feed.subClickUrl, feed.subClickType,
                                feed.clickType, feed.click, feed.id, feed.image);
                    }
                }
            });

            // The title is always hidden in this section.
            holder.specialTitleView.setVisibility(View.GONE);
        } else { // 通常の場合
            // Any mode not matched above lands here, including the icon, wp, hs, kisekae,
            // friends_*, recommend_* and myboard modes.
            holder.normalLayout.setVisibility(View.VISIBLE);

            holder.specialLayout.setVisibility(View.GONE);
            holder.hotUserLayout.setVisibility(View.GONE);

            // プロフィール画像
            if ("kisekae".equals(feed.mode)) {
                ((View) holder.normalUserImageView.getParent()).setVisibility(View.GONE);

                // kisekae rows hide the parent of the user image as a whole and the date.
                holder.normalDateView.setVisibility(View.GONE);
            } else {
                // For friends_like modes the avatar and flag come from feed.likedBy.recent, so
                // that object must be non-null for these modes. The date shown is feed.created
                // passed through DateUtil.formatRelativeTime, or hidden when created is empty.
                if ("friends_like_icon".equals(feed.mode) || "friends_like_wp".equals(feed.mode)
                        || "friends_like_hs".equals(feed.mode)) {
                    holder.normalDateView.setText(feed.approved);

                    ((View) holder.normalUserImageView.getParent()).setVisibility(View.VISIBLE);
                    BitmapUtil.loadImage(this.context, R.drawable.icon_dummy_item,
                            feed.likedBy.recent.image, holder.normalUserImageView);

                    if (TextUtils.isEmpty(feed.created)) {
                        holder.normalDateView.setVisibility(View.GONE);
                    } else {
                        holder.normalDateView.setVisibility(View.VISIBLE);
                        holder.normalDateView.setText(DateUtil.formatRelativeTime(feed.created));
                    }

                    // The field name counrty is used as it stands in the model.
                    loadCountryFlag(holder.normalCountryImageView, feed.likedBy.recent.counrty);
                } else {
                    ((View) holder.normalUserImageView.getParent()).setVisibility(View.VISIBLE);

                    BitmapUtil.loadImage(this.context, R.drawable.icon_dummy_item, feed.userImage,
                            holder.normalUserImageView);

                    // The parameters are changed in place and reassigned so the layout picks up
                    // the rule change.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.buttonLayout
                            .getLayoutParams();

                    // With an imgHeight the button row is bottom-aligned to the image background;
                    // without one the rule is set to anchor 0.
                    if (!TextUtils.isEmpty(feed.imgHeight)) {
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.normal_image_bg_layout);
                    } else {
                        // In RelativeLayout an anchor of 0 means the rule is not set. This is
                        // needed because a recycled row may still carry the alignment from an
                        // earlier item with imgHeight.
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                    }
                    holder.buttonLayout.setLayoutParams(params);

                    String date = "";
                    // myboard rows date from feed.created, all other normal modes from
                    // feed.approved. An empty value hides the date view.
                    if ("myboard".equals(feed.mode)) {
                        date = feed.created;
                    } else {
                        date = feed.approved;
                    }

                    if (TextUtils.isEmpty(date)) {
                        holder.normalDateView.setVisibility(View.GONE);
                    } else {
                        holder.normalDateView.setVisibility(View.VISIBLE);
                        holder.normalDateView.setText(DateUtil.formatRelativeTime(date));
                    }

                    loadCountryFlag(holder.normalCountryImageView, feed.country);
                }
            }

            // Reports feed.userId for every normal mode, including kisekae, where the avatar's
            // parent is hidden.
            holder.normalUserImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(feed.userId);
                    }
                }
            });

            // タイトル
            String text = "";
            String name = "";
            // Picks the title string by mode. name stays empty for kisekae and recommend_* modes,
            // and any mode not listed leaves text empty too. friends_dl_* modes read
            // feed.dlBy.recent, so it must be non-null for them.
            if ("icon".equals(feed.mode)) {
                text = context.getString(R.string.feed_post_icon, feed.userName);
                name = feed.userName;
            } else if ("wp".equals(feed.mode)) {
                text = context.getString(R.string.feed_post_wallpaper, feed.userName);
                name = feed.userName;
            } else if ("hs".equals(feed.mode)) {
                text = context.getString(R.string.feed_post_homescreen, feed.userName);
                name = feed.userName;
            } else if ("kisekae".equals(feed.mode)) {
                text = context.getString(R.string.feed_post_kisekae);
            } else if ("friends_like_icon".equals(feed.mode)) {
                text = context.getString(R.string.feed_like_icon, feed.likedBy.recent.userName);
                name = feed.likedBy.recent.userName;
            } else if ("friends_like_wp".equals(feed.mode)) {
                text = context.getString(R.string.feed_like_icon, feed.likedBy.recent.userName);
                name = feed.likedBy.recent.userName;
            } else if ("friends_like_hs".equals(feed.mode)) {
                text = context.getString(R.string.feed_like_icon, feed.likedBy.recent.userName);
                name = feed.likedBy.recent.userName;
            } else if ("friends_dl_icon".equals(feed.mode)) {
                text = context.getString(R.string.feed_dl, feed.dlBy.recent.userName);
                name = feed.dlBy.recent.userName;
            } else if ("friends_dl_wp".equals(feed.mode)) {
                text = context.getString(R.string.feed_dl, feed.dlBy.recent.userName);
                name = feed.dlBy.recent.userName;
            } else if ("friends_dl_hs".equals(feed.mode)) {
                text = context.getString(R.string.feed_dl, feed.dlBy.recent.userName);
                name = feed.dlBy.recent.userName;
            } else if ("recommend_icon".equals(feed.mode)) {
                text = context.getString(R.string.feed_recommend_icon);
            } else if ("recommend_wp".equals(feed.mode)) {
                text = context.getString(R.string.feed_recommend_wp);
            } else if ("recommend_hs".equals(feed.mode)) {
                text = context.getString(R.string.feed_recommend_hs);
            } else if ("myboard".equals(feed.mode)) {
                text = context.getString(R.string.notification_comment, feed.userName);
                name = feed.userName;
            }

            // The span range is [start, start + length). With a name, start is where the name
            // occurs in text and length is the name length: for text "Aki posted an icon" and name
            // "Aki", 0 to 3 is bold and clickable. Without a name, the whole text from 0 is
            // spanned but not clickable.
            int start = 0;
            boolean isUser = !TextUtils.isEmpty(name);
            if (isUser) {

                // indexOf returns -1 when the formatted string does not contain the name, so the
                // localized strings must contain the user name verbatim.
                start = text.indexOf(name);
            }

            final SpannableString spannable = new SpannableString(text);
            // A final copy so the anonymous span can read it.
            final boolean clickable = isUser;
            spannable.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Name spans use the title color and whole-text spans use the description
                    // color. Underlining is turned off for both.
                    ds.setColor(FeedAdapter.this.context.getResources().getColor(
                            clickable ? R.color.cp_list_item_title
                                    : R.color.cp_list_item_description));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                    // Non-user spans ignore taps; user spans report feed.userId.
                    if (clickable && listener != null) {
                        listener.onUserClick(feed.userId);
                    }
                }
            }, start, start + (TextUtils.isEmpty(name) ? text.length() : name.length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Bold covers exactly the same range as the clickable span.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start
                    + (TextUtils.isEmpty(name) ? text.length() : name.length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A ClickableSpan only receives taps when the TextView has LinkMovementMethod as its
            // movement method.
            holder.normalTitleView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.normalTitleView.setText(spannable);

            // アイテム画像、コメント画像
            if ("icon".equals(feed.mode) || "friends_like_icon".equals(feed.mode)
                    || "friends_dl_icon".equals(feed.mode) || "recommend_icon".equals(feed.mode)) {
                // Icon-type modes show the square icon view and hide the wallpaper view and the
                // myboard section.
                holder.notmalImageBgLayout.setVisibility(View.VISIBLE);

                holder.myboardImageBgLayout.setVisibility(View.GONE);
                holder.normalWpView.setVisibility(View.GONE);

                holder.notmalImageBgLayout.setVisibility(View.VISIBLE);
                holder.normalIconBgLayout.setVisibility(View.VISIBLE);

                // Clears the lavender background that a wallpaper-type bind may have set on this
                // recycled row.
                holder.normalImageLayout.setBackgroundDrawable(null);
                holder.normalIconView.setVisibility(View.VISIBLE);

                BitmapUtil.loadImage(this.context, R.drawable.icon_dummy_item3, feed.image,
                        holder.normalIconView);
                // The mask is set as background behind the loaded icon image.
                holder.normalIconView.setBackgroundResource(R.drawable.mat_mask1);

                holder.normalIconView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onIconClick(feed.id, feed.kisekaeFlag == 1, feed.mode);
                        }
                    }
                });
            } else if ("wp".equals(feed.mode) || "hs".equals(feed.mode)
                    || "friends_like_wp".equals(feed.mode) || "friends_like_hs".equals(feed.mode)
                    || "friends_dl_wp".equals(feed.mode) || "friends_dl_hs".equals(feed.mode)
                    || "recommend_wp".equals(feed.mode) || "recommend_hs".equals(feed.mode)
                    || "kisekae".equals(feed.mode)) {
                // Wallpaper, homescreen and kisekae modes share the tall image view and a lavender
                // background.
                holder.notmalImageBgLayout.setVisibility(View.VISIBLE);
                holder.myboardImageBgLayout.setVisibility(View.GONE);

                holder.normalIconView.setVisibility(View.GONE);
                holder.normalIconBgLayout.setVisibility(View.GONE);

                holder.notmalImageBgLayout.setVisibility(View.VISIBLE);

                holder.normalImageLayout.setBackgroundColor(context.getResources().getColor(
                        R.color.cp_light_lavendar));
                holder.normalWpView.setVisibility(View.VISIBLE);
                // Without an imgHeight, resource id 0 is passed as the placeholder.
                int resId = 0;
                if (!TextUtils.isEmpty(feed.imgHeight)) {
                    BitmapUtil.getScreenBackgroundResId(feed.imgHeight);
                    resId = BitmapUtil.getScreenBackgroundResId(feed.imgHeight);
                }

                BitmapUtil.loadImage(this.context, resId, feed.image, holder.normalWpView);

                // Tap dispatch inside this group: kisekae goes to onKisekaeClick, the four *_wp
                // modes go to onWpClick, and every remaining mode (the *_hs ones) goes to
                // onHsClick.
                holder.normalWpView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            if ("kisekae".equals(feed.mode)) {
                                listener.onKisekaeClick(feed.id);
                            } else if ("wp".equals(feed.mode)
                                    || "friends_like_wp".equals(feed.mode)
                                    || "friends_dl_wp".equals(feed.mode)
                                    || "recommend_wp".equals(feed.mode)) {
                                listener.onWpClick(feed.id, feed.kisekaeFlag == 1, feed.mode);
                            } else {
                                listener.onHsClick(feed.id, feed.mode);
                            }
                        }
                    }
                });
            } else if ("myboard".equals(feed.mode)) {
                // myboard uses the normal wallpaper view only as a fixed-size spacer image, while
                // its own section on top shows the material.
                holder.normalIconView.setVisibility(View.GONE);
                holder.normalIconBgLayout.setVisibility(View.GONE);
                holder.normalImageLayout.setBackgroundColor(context.getResources().getColor(
                        R.color.cp_light_lavendar));

                holder.normalWpView.setVisibility(View.VISIBLE);
                // The spacer image always uses the resource returned for height "2000", whatever
                // the material is.
                int resId = BitmapUtil.getScreenBackgroundResId(String.valueOf(2000));
                holder.normalWpView.setImageResource(resId);

                // INVISIBLE keeps the normal image area's size while the myboard section is drawn
                // in its place.
                holder.notmalImageBgLayout.setVisibility(View.INVISIBLE);

                holder.myboardImageBgLayout.setVisibility(View.VISIBLE);

                // Wallpaper-style material: wp, hs, or kisekae whose materialHeight is exactly
                // "1136", "960" or "2000". For example, kisekae with "960" lands here, while
                // kisekae with any other or empty height falls to the icon branch below.
                if ("wp".equals(feed.materialType)
                        || "hs".equals(feed.materialType)
                        || ("kisekae".equals(feed.materialType)
                                && !TextUtils.isEmpty(feed.materialHeight) && ("1136"
                                    .equals(feed.materialHeight) || "960".equals(feed.materialHeight) || "2000"
                                        .equals(feed.materialHeight)))) {
                    holder.myboardIconView.setVisibility(View.GONE);
                    holder.myboardIconBgLayout.setVisibility(View.GONE);
                    holder.myboardImageBgLayout.setVisibility(View.VISIBLE);

                    holder.myboardImageLayout.setBackgroundColor(context.getResources().getColor(
                            R.color.cp_light_lavendar));
                    holder.myboardWpView.setVisibility(View.VISIBLE);
                    // Stays 0 when imgHeight is empty, as in the wallpaper group above.
                    int imgHeightResId = 0;
                    if (!TextUtils.isEmpty(feed.imgHeight)) {
                        imgHeightResId = BitmapUtil.getScreenBackgroundResId(feed.imgHeight);
                    }

                    BitmapUtil.loadImage(this.context, imgHeightResId, feed.materialImage,
                            holder.myboardWpView);

                    // The tap reports materialId rather than the feed id. kisekae goes to
                    // onKisekaeClick, wp to onWpClick, and hs to onHsClick.
                    holder.myboardWpView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                if ("kisekae".equals(feed.materialType)) {
                                    listener.onKisekaeClick(feed.materialId);
                                } else if ("wp".equals(feed.materialType)) {
                                    listener.onWpClick(feed.materialId, feed.kisekaeFlag == 1,
                                            feed.mode);
                                } else {
                                    listener.onHsClick(feed.materialId, feed.mode);
                                }
                            }
                        }
                    });
                } else if ("icon".equals(feed.materialType) || "kisekae".equals(feed.materialType)) {
                    // Icon-style material, which also covers kisekae of any other height, reuses
                    // the normal icon styling: no background and the mask behind the image.
                    holder.myboardWpView.setVisibility(View.GONE);
                    holder.myboardIconBgLayout.setVisibility(View.VISIBLE);
                    holder.myboardImageBgLayout.setVisibility(View.VISIBLE);

                    holder.myboardImageLayout.setBackgroundDrawable(null);
                    holder.myboardIconView.setVisibility(View.VISIBLE);

                    BitmapUtil.loadImage(this.context, R.drawable.icon_dummy_item3,
                            feed.materialImage, holder.myboardIconView);
                    holder.myboardIconView.setBackgroundResource(R.drawable.mat_mask1);

                    holder.myboardIconView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onIconClick(feed.materialId, feed.kisekaeFlag == 1,
                                        feed.mode);
                            }
                        }
                    });
                } else {
                    // An unknown or missing materialType hides both the myboard image and the
                    // normal image area.
                    holder.myboardImageBgLayout.setVisibility(View.GONE);
                    holder.notmalImageBgLayout.setVisibility(View.GONE);
                }

            }

            // myboard rows show the comment text instead of the item name.
            if ("myboard".equals(feed.mode)) {
                holder.myboardTextView.setVisibility(View.VISIBLE);
                holder.normalItemNameView.setVisibility(View.GONE);

                // コメント
                holder.myboardTextView.setText(feed.comment);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = NumberUtil.dpToPx(8.0F);
                params.leftMargin = TextUtils.isEmpty(feed.materialImage) ? NumberUtil.dpToPx(60.0F)
                        : 0;

            } else {
                holder.myboardTextView.setVisibility(View.GONE);
                holder.normalItemNameView.setVisibility(View.VISIBLE);
                // アイテム名
                holder.normalItemNameView.setText(feed.name);
            }

            // いいね！数とコメント数
            holder.normalLikeCountView.setText(NumberUtil.formatCompact(feed.goods));
            // Both counts go through NumberUtil.formatCompact even when their views are hidden
            // further down.
            holder.commentCountView.setText(NumberUtil.formatCompact(feed.comments));

            // フォロー or いいね！ボタン
            if (hideFollow || !UserPrefs.isLoggedIn()) {
                // The follow button is shown when hideFollow is set or no user is logged in;
                // otherwise the like icon is used instead. Its style depends only on pendingIds,
                // not on feed.isFollow.
                holder.followButton.setVisibility(View.VISIBLE);
                // containsPendingId works on the boxed userId, so addPendingId and removePendingId
                // calls made elsewhere change this style on the next bind.
                if (containsPendingId(feed.userId)) {
                    holder.followButton.setBackgroundResource(R.drawable.bg_btn_following);
                    holder.followButtonImageView.setImageResource(R.drawable.icon_following);
                    holder.followButtonTextView
                            .setText(context.getString(R.string.follow_btn_following));
                    holder.followButtonTextView.setTextColor(this.context.getResources().getColor(
                            R.color.cp_follow_text_following));
                } else {
                    holder.followButton.setBackgroundResource(R.drawable.bg_btn_follow);
                    holder.followButtonImageView.setImageResource(R.drawable.icon_follow);
                    holder.followButtonTextView.setText(context.getString(R.string.follow_btn_follow));
                    holder.followButtonTextView.setTextColor(this.context.getResources().getColor(
                            R.color.cp_follow_text));
                }

                holder.followButton.setOnClickListener(v -> followClicked(feed, v));

            } else {
                // In this case the follow button is hidden and the like icon is refreshed.
                holder.followButton.setVisibility(View.GONE);

                // Only isGood == 0 shows the off icon; any other value shows it as liked.
                if (feed.isGood == 0) {
                    // いいね!してない
                    holder.normalLikeImageView.setImageResource(R.drawable.icon_like_off);
                } else {
                    // いいね!済み
                    holder.normalLikeImageView.setImageResource(R.drawable.icon_like_on);
                }

                // This listener is attached only in this branch; in the follow-button branch the
                // like layout keeps whatever listener it had before.
                holder.normalLikeLayout.setOnClickListener(v -> likeClicked(feed, v));
            }

            // Attached in every normal row, even when kisekae hides the comment layout just below.
            holder.commentLayout.setOnClickListener(v -> commentClicked(feed, v));

            // The final visibility pass overrides earlier settings: kisekae hides counts, like,
            // comment and title; a tieup user status keeps the like layout and title but hides
            // both counts and comments; everything else shows all five.
            if ("kisekae".equals(feed.mode)) {
                holder.normalLikeCountView.setVisibility(View.GONE);
                holder.normalLikeLayout.setVisibility(View.GONE);
                holder.commentCountView.setVisibility(View.GONE);
                holder.commentLayout.setVisibility(View.GONE);
                holder.normalTitleView.setVisibility(View.GONE);
            } else if ("tieup".equals(feed.userStatus)) {
                holder.normalLikeCountView.setVisibility(View.GONE);
                holder.normalLikeLayout.setVisibility(View.VISIBLE);
                holder.commentCountView.setVisibility(View.GONE);
                holder.commentLayout.setVisibility(View.GONE);
                holder.normalTitleView.setVisibility(View.VISIBLE);
            } else {
                holder.normalLikeCountView.setVisibility(View.VISIBLE);
                holder.normalLikeLayout.setVisibility(View.VISIBLE);
                holder.commentCountView.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.VISIBLE);
                holder.normalTitleView.setVisibility(View.VISIBLE);
            }

        }

        // Set on every row, whatever its section. toModeGroup maps the mode to a group, and groups
        // with no case here do nothing. For example, recommend_wp maps to "" and hot_user_icon
        // maps to "", so a whole-row tap on them triggers no callback, while friends_dl_hs maps to
        // "hs" and calls onHsClick.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String mode = toModeGroup(feed.mode);
                    if ("icon".equals(mode)) {
                        listener.onIconClick(feed.id, feed.kisekaeFlag == 1, feed.mode);
                    } else if ("wp".equals(mode)) {
                        listener.onWpClick(feed.id, feed.kisekaeFlag == 1, feed.mode);
                    } else if ("hs".equals(mode)) {
                        listener.onHsClick(feed.id, feed.mode);
                    } else if ("kisekae".equals(mode)) {
                        listener.onKisekaeClick(feed.id);
                    } else if ("myboard".equals(mode)) {
                        listener.onLikeClick(feed.id, feed.isGood, feed.goods);
                    }
                }
            }
        });

        // Returns the same view it bound, whether recycled or newly inflated.
        return convertView;
    }

    /**
     * Forwards the normal-row follow button tap with the tapped view, so the listener can update
     * that view or the pending ids.
     */
    final void followClicked(Feed feed, View view) {
        if (listener != null) {
            listener.onFollowClick(view, feed);
        }
    }

    final void likeClicked(Feed feed, View view) {
        if (listener != null) {
            listener.onCommentClick(view, feed);
        }
    }

    private void commentClicked(Feed feed, View view) {
        if (listener != null) {
            listener.onFeedClick(feed);
        }
    }

    /**
     * Groups modes for whole-row taps. The constant-first equals makes a null mode safe and
     * returns "". Plain, friends_like_ and friends_dl_ variants share a group, for example
     * "friends_like_wp" gives "wp". recommend_*, hot_user_*, tieup and special return "".
     */
    public static String toModeGroup(String mode) {

        String modeGroup = "";
        if ("icon".equals(mode) || "friends_like_icon".equals(mode)
                || "friends_dl_icon".equals(mode)) {
            modeGroup = "icon";
        } else if ("wp".equals(mode) || "friends_like_wp".equals(mode)
                || "friends_dl_wp".equals(mode)) {
            modeGroup = "wp";
        } else if ("hs".equals(mode) || "friends_like_hs".equals(mode)
                || "friends_dl_hs".equals(mode)) {
            modeGroup = "hs";
        } else if ("kisekae".equals(mode)) {
            modeGroup = "kisekae";
        } else if ("myboard".equals(mode)) {
            modeGroup = "myboard";
        }
        return modeGroup;
    }

    public boolean isHideFollow() {
        return hideFollow;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it affect the next bind
     * directly.
     */
    public ArrayList<Long> getPendingIds() {
        return pendingIds;
    }

    /**
     * No duplicate check. An id added twice needs two removePendingId calls before
     * containsPendingId returns false.
     */
    public void addPendingId(long userId) {
        pendingIds.add(userId);
    }

    /**
     * The long is boxed to Long, so this calls remove(Object) and deletes the first equal id.
     * Because long does not narrow to int, it is never treated as an index. Removing an id that is
     * absent leaves the list unchanged.
     */
    public void removePendingId(long userId) {
        pendingIds.remove(userId);
    }

    public boolean containsPendingId(long userId) {
        return pendingIds.contains(userId);
    }

    /**
     * Only stores the flag; rows already on screen change only after they are bound again.
     */
    public void setHideFollow(boolean hideFollow) {
        this.hideFollow = hideFollow;
    }

    /**
     * When the flag cache returns null for the code, the view is hidden rather than keeping a
     * recycled row's old flag. Otherwise it is shown with the cached bitmap.
     */
    private void loadCountryFlag(ImageView view, String countryCode) {
        Bitmap bitmap = FlagImageCache.loadFlagImage(countryCode);
        if (bitmap == null) {
            view.setVisibility(View.GONE);

        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageBitmap(bitmap);
        }

    }
}
