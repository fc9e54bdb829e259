/*
 * Abstract base for item detail screens. It inflates one shared layout, binds its views with
 * ButterKnife, and gives subclasses protected setters that fill each section: main image, counts,
 * recent likers, description, owner info, up to three comments, recommendation rows, tags and a
 * used-icons grid. Every setter touches injected views, so it must run after onCreateView has
 * called initView. Taps on fixed views arrive at onClick and are routed to the abstract hooks or
 * to private helpers that push a new fragment through nextFragment, several of them keyed by
 * itemKey and itemNumber. descriptionExpanded and tagsEmpty carry state from the setters to later
 * clicks and visibility updates.
 */
package jp.obtenor.app.cocoppa.page;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.R;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Comment;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.LikedBy;
import jp.obtenor.app.cocoppa.network.gsonmodel.PageRecommend;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleHs;
import jp.obtenor.app.cocoppa.page.comment.CommentListFragment;
import jp.obtenor.app.cocoppa.page.comment.DeleteCommentTask;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.user.UserSearchFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.widget.CCTagView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.app.customviews.WrapLayout;

/**
 * Serves as the shared click listener for the views registered in initView and in the setters. Of
 * the callback interfaces it declares, this class's body implements only onClick and
 * postSuccessExecute.
 */
public abstract class BasePageFragment extends BaseNavigationFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView>, ApiTask.ApiCallback {

    /**
     * Tab type for which addRecommendList hides a row's more button, even when the items overflow
     * the columns.
     */
    protected final int typeMore = 4;
    /**
     * Handed to onUserSelected when the user name, user image, avatar or more button is tapped, in
     * place of a concrete user id. Its meaning is left to the subclass.
     */
    protected final int defaultUserId = -912;

    /**
     * itemKey and itemNumber identify the shown item to the comment, like-list and download-list
     * screens opened from here. Subclasses set them before those taps can happen.
     */
    protected String itemKey = "";
    protected long itemNumber = 0;

    /**
     * Column counts for recommendation rows and for the overflow check. iconColumnCount is used
     * for type 1 and wpColumnCount for types 2 and 3. Both are read again in initView.
     */
    public int wpColumnCount = MyApplication.getDefaultColumns();
    public int iconColumnCount = MyApplication.getMaxColumns();

    protected long pendingId = 0;

    /**
     * Root of the inflated layout. It is built in initView and returned from onCreateView.
     */
    protected View rootView;
    public LayoutInflater inflater;

    @InjectView(R.id.scroll_view)
    protected ScrollView mScrollView;

    @InjectView(R.id.item_image_view)
    protected ScaleImageView mItemImageView;
    @InjectView(R.id.item_cover_view)
    ImageView mItemCoverView;
    @InjectView(R.id.secret_view)
    ImageView mSecretView;

    @InjectView(R.id.userName_textView)
    TextView mItemNameView;
    @InjectView(R.id.dl_count_view)
    TextView mDlCountView;
    @InjectView(R.id.like_count_view)
    TextView mLikeCountView;

    @InjectView(R.id.others_button)
    ImageButton mOthersButton;
    @InjectView(R.id.title_2)
    TextView mDescriptionView;
    @InjectView(R.id.user_name_view)
    TextView mUserNameView;
    @InjectView(R.id.like_title_view)
    TextView mLikeTitleView;
    @InjectView(R.id.comment_title_view)
    TextView mCommentTitleView;

    @InjectView(R.id.comment_button)
    View mCommentButton;

    @InjectView(R.id.like_layout)
    LinearLayout mLikeLayout;
    @InjectView(R.id.like_user_layout)
    LinearLayout mLikeUserLayout;
    @InjectView(R.id.comment_list_layout)
    LinearLayout mCommentListLayout;
    @InjectView(R.id.comment_layout)
    LinearLayout mCommentLayout;
    @InjectView(R.id.recommend_layout)
    LinearLayout mRecommendLayout;
    @InjectView(R.id.tag_layout)
    WrapLayout mTagLayout;

    @InjectView(R.id.like_button)
    public LinearLayout mLikeButton;
    @InjectView(R.id.like_image)
    public ImageView mLikeImage;
    @InjectView(R.id.set_button)
    protected Button mSetButton;
    @InjectView(R.id.description_button)
    ImageButton mDescriptionButton;

    @InjectView(R.id.attention_view)
    TextView mAttentionView;
    @InjectView(R.id.data_layout)
    LinearLayout mDataLayout;
    @InjectView(R.id.caution_view)
    TextView mCautionView;

    @InjectView(R.id.cc_user_image_view)
    CCUserImageView mCCUserImageView;

    @InjectView(R.id.layout_attributes)
    protected LinearLayout mLayoutAttributes;

    @InjectView(R.id.avatar_image)
    ScaleImageView mAvatarImage;
    @InjectView(R.id.avatar_area)
    View mAvatarArea;
    @InjectView(R.id.more_button)
    View mMoreButton;
    @InjectView(R.id.user_inner_layout)
    View mUserInnerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before initView because initView inflates through this field, and getInflater
        // later serves it to the row-building methods.
        this.inflater = inflater;
        initView();
        return rootView;
    }

    public void initView() {
        // Inflated without a parent, so the root is not attached here. The fragment framework
        // attaches the view that onCreateView returns.
        rootView = inflater.inflate(R.layout.base_page_fragment_root_view, null);
        // Must follow the inflate, because it resolves every @InjectView id inside rootView.
        ButterKnife.inject(this, rootView);

        wpColumnCount = MyApplication.getDefaultColumns();
        iconColumnCount = MyApplication.getMaxColumns();
        // From here on, taps on these views reach onClick. mLikeTitleView and mAvatarImage are
        // registered later by setLikeInfo and setUserInfo, so their onClick branches fire only
        // after those setters have run.
        mItemImageView.setOnClickListener(this);
        mLikeButton.setOnClickListener(this);
        mSetButton.setOnClickListener(this);
        mUserNameView.setOnClickListener(this);
        mDescriptionButton.setOnClickListener(this);
        mCommentTitleView.setOnClickListener(this);
        mCommentButton.setOnClickListener(this);
        mOthersButton.setOnClickListener(this);
        mMoreButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setHasOptionsMenu asks the host to rebuild the menu only when the flag changes. Turning
        // it off and on again therefore forces the options menu to be rebuilt on every resume.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Dispatches by identity against the injected fields, so a view matches only if it is the
     * exact registered instance. Views that match no branch do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == mItemImageView) {
            onItemImageSelected();
        } else if (view == mLikeButton) {
            onLikeSelected();
        } else if (view == mSetButton) {
            onSetSelected();
        } else if (view == mCCUserImageView.mImage || view == mUserNameView || view == mMoreButton || view == mAvatarImage) {
            onUserSelected(defaultUserId);
        } else if (view == mCommentTitleView) {
            openComments();
        } else if (view == mCommentButton) {
            openWriteComment();
        } else if (view == mOthersButton) {
            onOthersSelected();
        } else if (view == mLikeTitleView) {
            openLikeList();
        } else if (view == mDescriptionButton) {
            Logger.logError("---------mDescriptionView:line:" + mDescriptionView.getLineCount());
            // Toggles between two visible lines and 999 lines, which in practice shows the whole
            // text, and swaps the button icon to match. Example: after setDescription the flag is
            // false, so the first tap expands the text and sets the flag true, and the second tap
            // collapses it.
            if (descriptionExpanded) {
                mDescriptionView.setMaxLines(2);
                mDescriptionButton.setImageResource(R.drawable.base_page_fragment_description_button);
            } else {
                mDescriptionView.setMaxLines(999);
                mDescriptionButton.setImageResource(R.drawable.base_page_fragment_description_button_2);
            }
            descriptionExpanded = !descriptionExpanded;
        }
    }

    protected void setItemName(String itemName) {
        mItemNameView.setOnClickListener(this);
        mItemNameView.setText(itemName);
    }

    @SuppressWarnings("deprecation")
    protected void setItemImage(String itemImage, int type) {
        // Type 1 gets a fixed square size with the cover shown. Types 2 and 3 get a fixed width, a
        // wrapped height and 1dp padding over a background color, with the cover invisible. Any
        // other type leaves the view and its image untouched.
        switch (type) {
            case 1:
                mItemCoverView.setVisibility(View.VISIBLE);

                int imageSize = MyApplication.getContext().getResources().getDimensionPixelSize(R.dimen.base_page_fragment_image_size);
                mItemImageView.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
                mItemImageView.setBackgroundResource(R.drawable.base_page_fragment_item_image_view);
                BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment, itemImage, mItemImageView);
                break;
            case 2:
            case 3:
                mItemCoverView.setVisibility(View.INVISIBLE);
                mItemImageView.setBackgroundColor(getResources().getColor(R.color.base_page_fragment_2));
                int pad = NumberUtil.dpToPx(1);
                mItemImageView.setPadding(pad, pad, pad, pad);
                mItemImageView.setLayoutParams(new FrameLayout.LayoutParams(MyApplication.getContext().getResources().getDimensionPixelSize(R.dimen.base_page_fragment), ViewGroup.LayoutParams.WRAP_CONTENT));
                BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, itemImage, mItemImageView);
                break;
        }
    }

    protected void setDownloadCount(long downloadCount) {
        mDlCountView.setText(NumberUtil.formatCompact(downloadCount));
    }

    protected void setLikeInfo(long likeCount, final LikedBy likedBy) {
        // The card count uses the compact format, while the section title shows the same number
        // with comma grouping.
        mLikeCountView.setText(NumberUtil.formatCompact(likeCount));
        mLikeTitleView.setText(getString(R.string.base_page_fragment_like_title_view, NumberUtil.formatWithCommas(likeCount)));
        mLikeTitleView.setOnClickListener(this);
        // With no recent likers the whole liker section is hidden, but the title still gets its
        // click listener above.
        if (likedBy == null || likedBy.recent == null || likedBy.recent.size() == 0) {
            mLikeLayout.setVisibility(View.GONE);
        } else {
            mLikeLayout.setVisibility(View.VISIBLE);
            // All six slots are hidden first, so slots filled by an earlier call vanish when fewer
            // likers remain. This assumes mLikeUserLayout has at least six FrameLayout children,
            // each holding a ScaleImageView at index 0 and an ImageView at index 1.
            for (int i = 0; i < 6; i++) {
                ((FrameLayout) mLikeUserLayout.getChildAt(i)).setVisibility(View.GONE);
            }
            // Splits the screen width minus 12dp into six equal tiles, each shrunk by 16dp, using
            // integer division. Example: a 1080px screen at 3x density gives (1080 - 36) / 6 - 48
            // = 174 - 48 = 126px.
            int width = (MyApplication.getScreenWidth((Context) getActivity()) - NumberUtil.dpToPx(12)) / 6 - NumberUtil.dpToPx(16);
            // At most six likers are shown, in list order.
            for (int i = 0; i < likedBy.recent.size() && i < 6; i++) {
                ((ImageView) ((FrameLayout) mLikeUserLayout.getChildAt(i)).getChildAt(1)).setLayoutParams(
                        new FrameLayout.LayoutParams(width, width));
                ((ScaleImageView) ((FrameLayout) mLikeUserLayout.getChildAt(i)).getChildAt(0)).setLayoutParams(
                        new FrameLayout.LayoutParams(width, width));

                BitmapUtil.loadImage(getActivity(),
                        R.drawable.base_page_fragment, likedBy.recent.get(i).userImage,
                        (ScaleImageView) ((FrameLayout) mLikeUserLayout.getChildAt(i)).getChildAt(0));

                // The index is copied to a final local for the listener. The listener reads
                // likedBy.recent at click time, so it opens whoever sits at that position when
                // tapped.
                final int index = i;
                ((ScaleImageView) ((FrameLayout) mLikeUserLayout.getChildAt(i)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onUserSelected(likedBy.recent.get(index).userId);
                    }
                });
                ((FrameLayout) mLikeUserLayout.getChildAt(i)).setVisibility(View.VISIBLE);
            }
            // Row height is the tile width plus 48dp. Example: 126px plus 144px at 3x density
            // gives 270px.
            mLikeUserLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    width + NumberUtil.dpToPx(48)));
        }
    }

    /**
     * Shared by setDescription, which resets it, and by the description button branch of onClick,
     * which flips it.
     */
    private boolean descriptionExpanded;

    protected void setDescription(String description) {
        // Every new description starts collapsed at two lines with the expand icon, whatever state
        // the previous text left.
        mDescriptionView.setMaxLines(2);
        mDescriptionButton.setImageResource(R.drawable.base_page_fragment_description_button);
        mDescriptionView.setText(description);
        // The expand button is hidden when there is no text or when the view reports fewer than
        // two lines.
        if (TextUtils.isEmpty(description) || mDescriptionView.getLineCount() < 2) {
            mDescriptionButton.setVisibility(View.INVISIBLE);
        }
        descriptionExpanded = false;
    }

    /**
     * Fills the owner name and user image, then picks one of two layouts depending on whether an
     * avatar URL is given.
     */
    protected void setUserInfo(String userName, String userImage, String nationalty, String avatarUrl) {
        mCCUserImageView.setBuilder(new CCUserImageView.Builder(userImage)
                .withCountry(nationalty)
                .withTheme(CCUserImageView.Theme.NORMAL)
        );
        mCCUserImageView.setOnClickListener(this);
        mUserNameView.setOnClickListener(this);
        mUserNameView.setText(userName);

        // The existing params are changed in place and set back so the layout picks up the new
        // height. It is MATCH_PARENT next to a shown avatar and WRAP_CONTENT once the avatar area
        // is gone.
        ViewGroup.LayoutParams params = mUserInnerLayout.getLayoutParams();
        if (!TextUtils.isEmpty(avatarUrl)) {
            BitmapUtil.loadImage(getActivity(), 0, avatarUrl, mAvatarImage);
            mAvatarImage.setOnClickListener(this);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            mAvatarArea.setVisibility(View.GONE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mUserInnerLayout.setLayoutParams(params);
    }

    /**
     * Writes the comment title from count, clears earlier rows, then adds up to three rows from
     * comments in list order.
     */
    protected void setComments(long count, ArrayList<Comment> comments) {
        mCommentTitleView.setText(getString(R.string.base_page_fragment_comment_title_view, NumberUtil.formatWithCommas(count)));
        mCommentTitleView.setTextColor(getResources().getColor(R.color.base_page_fragment_3));
        mCommentTitleView.setClickable(true);

        // A null or empty list, or a zero count, hides both the title and the list. A nonzero
        // count with an empty list is hidden as well.
        if (comments == null || comments.size() == 0 || count == 0) {
            mCommentTitleView.setVisibility(View.GONE);
            mCommentListLayout.setVisibility(View.GONE);
        }

        // Old rows are removed first, so repeated calls replace the rows rather than stack them.
        if (mCommentListLayout.getChildCount() > 0) {
            mCommentListLayout.removeAllViews();
        }
        if (comments == null) {
            return;
        }
        int index = 0;
        for (Comment comment : comments) {
            // Caps the list at three rows. Example: with five comments, index becomes 1, 2 and 3
            // for the first three, and the loop stops at the fourth.
            if (index == 3) {
                break;
            }
            index++;
            addCommentView(comment, index, comments.size());
        }
    }

    protected void addCommentView(final Comment comment, final int index, int size) {
        // Builds one comment row and appends it to mCommentListLayout. A negative user id shows a
        // fixed name string with no link. Any other id makes the whole name a bold clickable span.
        RelativeLayout commentLayout = (RelativeLayout) getInflater().inflate(R.layout.base_page_fragment_comment_layout, null);
        TextView nameText = (TextView) commentLayout.findViewById(R.id.name_text);
        if (comment.userId < 0) {
            nameText.setText(getString(R.string.base_page_fragment_name_text));
        } else {

            // Initialize a new SpannableString
            String text = comment.userName;

            SpannableString spannableString = new SpannableString(text);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overrides the default link look with the configured color and no underline.
                    ds.setColor(getResources().getColor(R.color.base_page_fragment_3));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View textView) {
                    onUserSelected(comment.userId);
                }
            };

            spannableString.setSpan(clickableSpan, 0, comment.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what delivers taps to the ClickableSpan. Without it the span
            // is drawn but ignores clicks.
            nameText.setMovementMethod(LinkMovementMethod.getInstance());
            nameText.setText(spannableString);
        }

        TextView replyText = (TextView) commentLayout.findViewById(R.id.reply_text);
        // Without a reply target the second line is hidden. A negative target id shows the fixed
        // name after the prefix as plain text.
        if (comment.reply == null) {
            replyText.setVisibility(View.GONE);
        } else {
            replyText.setVisibility(View.VISIBLE);
            String replyString = "Re: " + comment.reply.userName;
            if (comment.reply.userId < 0) {
                replyText.setText("Re: " + getString(R.string.base_page_fragment_name_text));
            } else {

                // Initialize a new SpannableString
                String text = "Re: " + comment.reply.userName;

                SpannableString spannableString = new SpannableString(text);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.base_page_fragment));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View textView) {
                        // Only a positive id opens a user page.
                        if (comment.reply.userId > 0) {
                            onUserSelected(comment.reply.userId);
                        }
                    }
                };

                // The span starts after the 4-character prefix, so only the name is bold and
                // clickable. Example: for the name Ann the text is Re: Ann, and the span covers
                // offsets 4 to 7.
                spannableString.setSpan(clickableSpan, "Re: ".length(), "Re: ".length() + comment.reply.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), "Re: ".length(), "Re: ".length() + comment.reply.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyText.setMovementMethod(LinkMovementMethod.getInstance());
                replyText.setText(spannableString);
            }
        }

        ((TextView) commentLayout.findViewById(R.id.comment_layout_2)).setText(comment.description);
        ((TextView) commentLayout.findViewById(R.id.comment_layout_3)).setText(DateUtil.formatRelativeTime(comment.date));
        ((CCUserImageView) commentLayout.findViewById(R.id.cc_user_image_view)).setBuilder(new CCUserImageView.Builder(comment.userImage).withUserId(comment.userId));
        // Tapping this part passes the comment text to copyDescription, which hands it to
        // TranslateHelper.translate.
        commentLayout.findViewById(R.id.comment_layout_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyDescription(comment.description);
            }
        });
        ImageView renewButton = (ImageView) commentLayout.findViewById(R.id.renew_button);
        ImageView deleteButton = (ImageView) commentLayout.findViewById(R.id.v2_background_image_delete);

        // Rows written by the signed-in user, matched by the id from UserPrefs, get a delete
        // control that reports the comment id through onItemSelected. All other rows get a reply
        // control, which opens the reply screen only when isLogined returns true.
        if (comment.userId == UserPrefs.getUserId()) {
            renewButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemSelected(comment.id);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
                        openReplyComment(comment.userName, comment.id);
                    }
                }
            });
        }

        mCommentListLayout.addView(commentLayout);
    }

    /**
     * Appends one titled row of recommendation tiles to mRecommendLayout. A null or empty list
     * adds nothing.
     */
    protected void addRecommendList(String string, final int type, final ArrayList<?> list, final int tabType) {
        if (list == null) {
            return;
        }
        int size = list.size();
        if (size == 0) {
            return;
        }

        LinearLayout listContainer = (LinearLayout) getInflater().inflate(R.layout.base_page_fragment_list_container, null);
        ((TextView) listContainer.findViewById(R.id.title)).setText(string);
        LinearLayout listLayout = (LinearLayout) listContainer.findViewById(R.id.list_layout);
        View moreButton = listContainer.findViewById(R.id.more_button);
        // The more button appears only when the list has more items than the row has columns and
        // tabType is not typeMore. Example: type 1 with iconColumnCount 5, seven items and tabType
        // 2 shows it, while the same case with tabType 4 hides it.
        if ((type == 1 && (size > iconColumnCount)
                || type != 1 && (size > wpColumnCount))
                && tabType != typeMore) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTabSelected(tabType);
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }
        int columnCount;
        int itemRes;
        int imageId;
        // type 1: icons, 2: home screens, 3: wallpapers
        if (1 == type) {
            columnCount = iconColumnCount;
            itemRes = R.layout.base_page_fragment_2;
            imageId = R.id.image_id;
        } else if (2 == type || 3 == type) {
            columnCount = wpColumnCount;
            itemRes = R.layout.base_page_fragment;
            imageId = R.id.image_id_2;
        } else {
            return;
        }
        // The weight sum equals the column count and each cell has weight 1, so every cell takes
        // the same share of the width even when the list is short.
        listLayout.setWeightSum(columnCount);

        for (int i = 0; i < columnCount; i++) {
            if (i < size) {
                LinearLayout itemLayout = (LinearLayout) getInflater().inflate(itemRes, null);
                itemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                itemLayout.setGravity(Gravity.CENTER);
                ScaleImageView imageView = (ScaleImageView) itemLayout.findViewById(imageId);
                if (1 == type) {
                    imageView.setBackgroundResource(R.drawable.base_page_fragment_item_image_view);
                    // For icons, PageRecommend elements supply their own id and image. Any other
                    // element type gets a fixed id and a fixed image address.
                    if (list.get(i) instanceof PageRecommend) {
                        PageRecommend pageRecommend = (PageRecommend) list.get(i);
                        imageView.setTag(pageRecommend.id);
                        BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment, pageRecommend.image, imageView);
                    } else {
                        // The literal is cast to long so that the tag boxes as a Long. The click
                        // listener casts the tag to Long and would fail on an Integer.
                        imageView.setTag((long) 930);
                        BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment, "http://img.example/img/icon/dac77f2fe3d11c4b56fb074244c2fcf8d1cb90948d9f49ff4b2dc2dc3d6dbbd3.png", imageView);
                    }
                } else if (list.get(i) instanceof PageRecommend) {
                    PageRecommend pageRecommend = (PageRecommend) list.get(i);
                    imageView.setTag(pageRecommend.id);
                    BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, pageRecommend.image, imageView);
                } else if (list.get(i) instanceof SimpleHs) {
                    SimpleHs simpleHs = (SimpleHs) list.get(i);
                    imageView.setTag(simpleHs.id);
                    BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, simpleHs.image, imageView);
                } else {
                    imageView.setTag((long) 240);
                    BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, "http://img.example/img/thumbnailwp/3/72299c2034b4d2120ef72b371e386f49eb1e65a294b2a889f52a482d815f3770.png", imageView);
                }
                ((RelativeLayout) imageView.getParent()).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The item id is read back from the tag at click time, and type picks which detail
                // screen to open.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (type) {
                            case 1:
                                openItemPage((Long) view.getTag());
                                break;
                            case 2:
                                openHomescreenPage((Long) view.getTag());
                                break;
                            case 3:
                                openWallpaperPage((Long) view.getTag());
                                break;
                            default:
                                break;
                        }
                    }
                });
                listLayout.addView(itemLayout);
            } else {
                // Positions past the end of the list get invisible rather than gone cells, so they
                // keep their weighted space and the real tiles keep the same width. Example: three
                // items in five columns leave two invisible cells.
                LinearLayout itemLayout = (LinearLayout) getInflater().inflate(itemRes, null);
                itemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                itemLayout.setVisibility(View.INVISIBLE);
                listLayout.addView(itemLayout);
            }
        }
        mRecommendLayout.addView(listContainer);
    }

    /**
     * View holder for the icon grid. It caches the image view on the recycled cell's tag, so
     * getView skips findViewById when a cell is reused.
     */
    private static class ImageHolder {
        ScaleImageView imageView;
    }

    /**
     * Empties the area that addRecommendList and addIconGrid append to.
     */
    protected void clearRecommendList() {
        if (mRecommendLayout.getChildCount() > 0) {
            mRecommendLayout.removeAllViews();
        }
    }

    /**
     * Replaces all tag chips with one chip per map entry showing the entry's value. It then shows
     * or hides the attributes block depending on whether any tag exists.
     */
    protected void setTags(HashMap<String, String> tags) {
        mTagLayout.removeAllViews();
        tagsEmpty = tags == null || tags.size() == 0;
        if (!tagsEmpty) {
            int id = 1;
            // HashMap iteration order is unspecified, so the chip order need not match the order
            // in which the tags were put in.
            for (final Map.Entry<String, String> entry : tags.entrySet()) {
                CCTagView tagView = new CCTagView.Builder().setText(entry.getValue()).build(getActivity());
                // Chip ids count up from 1 in iteration order.
                tagView.setId(id);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The key is parsed with Integer.decode at click time, so it must be a
                        // decimal, 0x-hex or leading-zero octal number. For example, 12 gives 12,
                        // 0x12 gives 18 and 012 gives 10, while a non-numeric key throws
                        // NumberFormatException.
                        onTagSelected(entry.getValue(), Integer.decode(entry.getKey()));
                    }
                });
                mTagLayout.addView(tagView);
                id++;
            }
        }
        updateAttributesVisibility();
    }

    /**
     * Set by setTags and read by updateAttributesVisibility.
     */
    private boolean tagsEmpty;

    private void updateAttributesVisibility() {
        int visibility = (tagsEmpty) ? View.GONE : View.VISIBLE;
        mLayoutAttributes.setVisibility(visibility);
    }

    protected void setLikeIcon(boolean liked) {
        mLikeImage.setImageResource(liked ? R.drawable.base_page_fragment_like_image_2 : R.drawable.base_page_fragment_like_image);
    }

    /**
     * A null or empty text hides the attention line. Otherwise the line is shown with that text.
     */
    protected void setAttentionText(String text) {
        if (TextUtils.isEmpty(text)) {
            mAttentionView.setVisibility(View.GONE);
        } else {
            mAttentionView.setText(text);
            mAttentionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Secret mode hides the counts, the liker section, the like button and the comment section,
     * and shows mSecretView and the attention line. Leaving secret mode shows those views again,
     * except the liker section, whose visibility stays as it was.
     */
    protected void setSecretMode(boolean secret) {
        if (secret) {
            mDlCountView.setVisibility(View.INVISIBLE);
            mLikeCountView.setVisibility(View.INVISIBLE);
            mSecretView.setVisibility(View.VISIBLE);
            mAttentionView.setVisibility(View.VISIBLE);
            mLikeLayout.setVisibility(View.GONE);
            mLikeButton.setVisibility(View.GONE);
            mCommentLayout.setVisibility(View.GONE);
        } else {
            mDlCountView.setVisibility(View.VISIBLE);
            mLikeCountView.setVisibility(View.VISIBLE);
            mSecretView.setVisibility(View.GONE);
            mAttentionView.setVisibility(View.GONE);
            mLikeLayout.setVisibility(mLikeLayout.getVisibility());
            mLikeButton.setVisibility(View.VISIBLE);
            mCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the attention text, or hides it when empty, and hides both the data block and the
     * liker section.
     */
    protected void setAttentionAndHideData(String text) {
        setAttentionText(text);
        mDataLayout.setVisibility(View.GONE);
        mLikeLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the caution line visible unless both used lists are present and every used icon and
     * the used wallpaper have a nonzero id. Otherwise it leaves the line untouched. With neither
     * list present it also shows a fixed attention text. Example: icon ids 5, 0, 7 with wallpaper
     * id 3 show the caution, while icon ids 5, 7 with wallpaper id 3 do not. hsDetail must not be
     * null.
     */
    protected void updateCautionView(HsDetail hsDetail) {
        boolean isDiff = true;
        if (hsDetail.usedIcons != null && hsDetail.usedWp != null) {
            boolean isIconDiff = false;
            for (int i = 0; i < hsDetail.usedIcons.size(); i++) {
                if (hsDetail.usedIcons.get(i).id == 0) {
                    isIconDiff = true;
                }
            }
            isDiff = isIconDiff;
            if (hsDetail.usedWp.id == 0) {
                isDiff = true;
            }
        } else if (hsDetail.usedIcons == null && hsDetail.usedWp == null) {
            setAttentionText(getString(R.string.base_page_fragment_3));
            mAttentionView.setVisibility(View.VISIBLE);
        }
        if (isDiff) {
            mCautionView.setVisibility(View.VISIBLE);
            mCautionView.setText(getString(R.string.base_page_fragment_caution_view));
        }
    }

    /**
     * Colors the like count as a link and makes both the count and the like title open the like
     * list directly. This replaces the onClick routing that setLikeInfo gives the title, though
     * both paths open the same screen.
     */
    protected void setLikeListeners() {
        Logger.logError("setLikes");
        mLikeCountView.setTextColor(getResources().getColor(R.color.base_page_fragment_3));
        mLikeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logError("onClick");
                openLikeList();
            }
        });
        mLikeTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logError("onClick");
                openLikeList();
            }
        });
    }

    /**
     * Colors the download count as a link and makes it open the download list.
     */
    protected void setDownloadListener() {
        mDlCountView.setTextColor(getResources().getColor(R.color.base_page_fragment_3));
        mDlCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDownloadList();
            }

        });
    }

    /**
     * Asks for confirmation, and on the right button sends a comment delete request with the given
     * type, item id and comment id. Success calls callback.onDone. Failure reacts only to
     * ERROR_CONNECT_API, and only while the fragment is still added. The left button does nothing
     * here.
     */
    protected void showDeleteDialog(final String type, final long id, final long commentId, final DeleteCallback callback) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
            @Override
            public void onClickRightButton() {
                new DeleteCommentTask(getActivity(), true, "Comment/Delete", type, id, commentId, new ApiTask.ApiCallback() {
                    @Override
                    public void postSuccessExecute(String api, String response) {
                        callback.onDone();
                    }

                    @Override
                    public void postFailedExcute(String api, String response, int statusCode) {
                        if (!isAdded()) return;
                        switch (statusCode) {
                            case ApiTask.ERROR_CONNECT_API:
                                showConnectErrorDialog();
                        }
                    }
                }).excute();
            }

            @Override
            public void onClickLeftButton() {

            }
        });
        showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                getString(R.string.base_page_fragment_2),
                getString(R.string.base_page_fragment),
                "OK",
                dialog);
    }

    /**
     * Called once a delete request started by showDeleteDialog succeeds.
     */
    public interface DeleteCallback {
        void onDone();
    }

    /**
     * Adds a grid of used icons, keeping only items with a positive id. When birdLook has a
     * nonzero id it then adds a single wallpaper tile. A null or empty list adds nothing, not even
     * the wallpaper tile.
     */
    protected void addIconGrid(ArrayList<HsDetail.Item> list, final HsDetail.Item birdLook) {
        if (list == null || list.size() == 0) {
            return;
        }

        final ArrayList<HsDetail.Item> tmpList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HsDetail.Item tmpItem = new HsDetail.Item();
            if (list.get(i).id > 0) {
                tmpList.add(list.get(i));
            }
        }
        LinearLayout itemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.base_page_fragment_item_layout, null);
        ((TextView) itemLayout.findViewById(R.id.item_layout)).setText(getString(R.string.base_page_fragment_4));
        final GridView gridIconView = (GridView) itemLayout.findViewById(R.id.grid_icon_view);
        // Resource id 0 is never inflated, because getView is fully overridden and builds the
        // cells itself.
        gridIconView.setAdapter(new ArrayAdapter<HsDetail.Item>(getActivity(), 0, tmpList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ImageHolder holder;
                if (convertView == null) {
                    convertView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.base_page_fragment_2, null);
                    holder = new ImageHolder();
                    holder.imageView = (ScaleImageView) convertView.findViewById(R.id.image_id);
                    convertView.setTag(holder);
                } else {
                    holder = (ImageHolder) convertView.getTag();
                }
                final HsDetail.Item item = getItem(position);
                // A null item leaves its cell blank, but the cell still takes its space.
                if (item == null) {
                    holder.imageView.setVisibility(View.INVISIBLE);
                    convertView.findViewById(R.id.convert_view).setVisibility(View.INVISIBLE);
                } else {
                    BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment, item.image, holder.imageView);
                    holder.imageView.setBackgroundResource(R.drawable.base_page_fragment_item_image_view);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Items with kisekaeFlg 1 open the store detail page for icons. All
                            // others open the icon detail page.
                            if (item.kisekaeFlg == 1) {
                                nextFragment(StoreDetailFragment.newInstance("icon", item.id, true));
                            } else {
                                openItemPage(item.id);
                            }
                        }
                    });
                }
                return convertView;
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = NumberUtil.dpToPx(16);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.gravity = Gravity.CENTER;
        // A GridView nested in the ScrollView does not grow to show every row, so its height is
        // set here from four columns per row. Example: 9 items give 3 rows and 3 cells plus 2 x
        // 12dp gaps plus 16dp. Rows are counted from tmpList, after the id filter.
        int row = tmpList.size() / 4 + ((tmpList.size() % 4 == 0) ? 0 : 1);
        int height = row * getResources().getDimensionPixelSize(R.dimen.base_page_fragment_height) + (row - 1) * NumberUtil.dpToPx(12) + NumberUtil.dpToPx(16);
        params.height = height;
        gridIconView.setLayoutParams(params);
        mRecommendLayout.addView(itemLayout);

        // No wallpaper tile is added when birdLook is null or has id 0. The icon grid above has
        // already been added by then.
        if (birdLook == null || birdLook.id == 0) {
            return;
        }
        LinearLayout birdLookLayout = (LinearLayout) getInflater().inflate(R.layout.base_page_fragment_bird_look_layout, null);
        ((TextView) birdLookLayout.findViewById(R.id.item_layout)).setText(getString(R.string.base_page_fragment_5));
        final ScaleImageView imageView = (ScaleImageView) birdLookLayout.findViewById(R.id.image_id_2);
        // Without an image URL the tile shows the default drawable.
        if (!TextUtils.isEmpty(birdLook.image)) {
            BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, birdLook.image, imageView);
        } else {
            imageView.setImageResource(R.drawable.base_page_fragment_2);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (birdLook.kisekaeFlg == 1) {
                    nextFragment(StoreDetailFragment.newInstance("wp", birdLook.id, true));
                } else {
                    openWallpaperPage(birdLook.id);
                }
            }
        });
        mRecommendLayout.addView(birdLookLayout);
    }

    /**
     * Hooks the subclass implements. onItemSelected receives the id of a comment whose delete
     * control was tapped, and onTabSelected receives the tabType of a tapped more button.
     */
    protected abstract void onTabSelected(int type);

    protected abstract void onUserSelected(long userId);

    protected abstract void onTagSelected(String tag, int assetType);

    protected abstract void onItemSelected(long commentId);

    protected abstract void onSetSelected();

    protected abstract void onOthersSelected();

    protected abstract void onItemImageSelected();

    protected abstract void onLikeSelected();

    /**
     * Both comment screens require sign-in. The boolean opens the list either for reading (false)
     * or straight into writing (true).
     */
    private void openComments() {
        if (!isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
            return;
        }
        nextFragment(CommentListFragment.newInstance(itemKey, itemNumber, false));
    }

    private void openWriteComment() {
        if (!isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
            return;
        }
        nextFragment(CommentListFragment.newInstance(itemKey, itemNumber, true));
    }


    private void openItemPage(long itemId) {
        nextFragment(IconDetailFragment.openItemPage(itemId));
    }

    private void openHomescreenPage(long itemId) {
        nextFragment(HsDetailFragment.openItemPage(itemId));
    }

    private void openWallpaperPage(long itemId) {
        nextFragment(WallpaperDetailFragment.openItemPage(itemId));
    }

    /**
     * Applies a like toggle locally. likedBy and its recent list must not be null. A like puts the
     * current user first in recent and refreshes the section unless type is tieup. After an
     * unlike, either type tieup or an emptied list shows a count of 0 and hides the liker section.
     * Otherwise the passed count and list are shown.
     */
    protected void updateLikeState(boolean isLiked, long likeCount, LikedBy likedBy, String type) {
        setLikeIcon(isLiked);
        if (isLiked) {
            likedBy.recent.add(0, new LikedBy.Recent(UserPrefs.getUserId(), UserPrefs.getUserName(), UserPrefs.getUserImage()));
            if (!"tieup".equals(type)) {
                setLikeInfo(likeCount, likedBy);
            }
        } else {
            if (likedBy.recent.size() > 0) {
                long userId = UserPrefs.getUserId();
                for (LikedBy.Recent userInfo : likedBy.recent) {
                    if (userInfo.userId == userId) {
                        // The loop breaks right after the remove. Iterating on after changing the
                        // list would throw ConcurrentModificationException.
                        likedBy.recent.remove(userInfo);
                        break;
                    }
                }
                if (likedBy.recent.size() == 0 || "tieup".equals(type)) {
                    setLikeInfo(0, (LikedBy) null);
                } else {
                    setLikeInfo(likeCount, likedBy);
                }
            } else {
                setLikeInfo(0, likedBy);
            }
        }
    }

    private void openLikeList() {
        nextFragment(UserSearchFragment.newInstance(itemKey, itemNumber));
    }

    /**
     * Opens the same user list screen as openLikeList, with an extra string argument.
     */
    private void openDownloadList() {
        nextFragment(UserSearchFragment.newInstance(itemKey, itemNumber, getString(R.string.base_page_fragment_6)));
    }

    private void copyDescription(String description) {
        TranslateHelper.translate(getActivity(), description);
    }

    private void openReplyComment(String userName, long commentId) {
        nextFragment(CommentListFragment.newReplyInstance(itemKey, itemNumber, userName, commentId));
    }

    /**
     * Returns at once when the fragment is detached. The base version does nothing else.
     */
    @Override
    public void postSuccessExecute(String api, String response) {
        if (!isAdded()) return;
    }
}
