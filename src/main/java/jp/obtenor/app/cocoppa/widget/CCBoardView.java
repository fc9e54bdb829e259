/*
 * Renders one board post: author image and name, material image, relative date, and comment text
 * with a translate control. It also shows like and comment counts, the like state, a delete button
 * and an optional reply link. init inflates one of two layouts and binds the child views.
 * setBuilder then copies a BoardBuilder into them and wires taps that open user detail or user
 * search pages through the hosting BaseActivity. BoardBuilder is filled from a RequestSearch
 * result and marks the post as owned when the author id equals the stored user id.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.user.UserSearchFragment;
import jp.obtenor.app.cocoppa.util.DateUtil;

public class CCBoardView extends CCBaseView {
    @InjectView(R.id.board)
    public View board;

    @InjectView(R.id.userImage)
    public CCUserImageView ccUser;

    @InjectView(R.id.materialImage)
    public CCMaterialImageView ccMaterial;

    @InjectView(R.id.translateImage)
    public CCTranslateImageView ccTranslate;

    @InjectView(R.id.userName)
    public TextView textUser;

    @InjectView(R.id.regDate)
    public TextView textDate;

    @InjectView(R.id.reply)
    public TextView textReply;

    @InjectView(R.id.comment)
    public TextView text;

    @InjectView(R.id.likeCount)
    public TextView textLikeCount;

    @InjectView(R.id.commentCount)
    public TextView textCommentCount;

    @InjectView(R.id.like)
    public ImageView like;

    @InjectView(R.id.comment_button)
    public ImageView comment;

    @InjectView(R.id.delete)
    public ImageView delete;

    /**
     * 0 selects board_item and any other value selects board_item_with_header; init reads it.
     */
    private int layoutType;

    public CCBoardView(Context context) {
        super(context);
    }

    public CCBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The superclass constructor has already run init once with layoutType still 0, which inflated
     * board_item. detachAllViewsFromParent removes those children before init inflates the chosen
     * layout and rebinds the fields to the new views.
     */
    public CCBoardView(Context context, int layoutType) {
        super(context);
        this.layoutType = layoutType;

        detachAllViewsFromParent();
        init();
    }

    @Override
    public void init() {
        super.init();

        final int layout;
        if (layoutType == 0) {
            layout = R.layout.board_item;
        } else {
            layout = R.layout.board_item_with_header;
        }
        // inflate attaches the layout's children to this view, so ButterKnife.inject can find them
        // by id.
        inflate(getContext(), layout, this);

        ButterKnife.inject(this);
    }

    /**
     * The reply, like-count and delete setters set visibility or click state in both branches, so
     * a reused view does not keep a previous post's clickable state.
     */
    public void setBuilder(final BoardBuilder builder) {

        // PROFILE
        ccUser.setBuilder(builder.userBuilder);
        ccMaterial.setBuilder(builder.materialBuilder);
        setUserName(builder);

        textDate.setText(DateUtil.formatRelativeTime(builder.createdOn));

        // COMMENT
        text.setText(builder.comment);
        // Delete is shown only for posts whose author is the current user.
        delete.setVisibility(builder.owned ? View.VISIBLE : View.GONE);

        ccTranslate.setBuilder(new CCTranslateImageView.TranslateSource(builder.comment));
        textCommentCount.setText(Integer.toString(builder.commentCount));
        setLikeCount(builder);
        // A goodFlag of exactly 1 shows the liked image; any other value shows the unliked one.
        like.setImageResource(builder.goodFlag == 1 ? R.drawable.btn_archive_like_on : R.drawable.btn_archive_like_off);
        setReply(builder);
    }

    private void setReply(final BoardBuilder builder) {
        // Needs both a non-empty name and a positive id. A request without a reply leaves
        // replyName null and replyId 0, which hides the line.
        if (!TextUtils.isEmpty(builder.replyName) && builder.replyId > 0) {
            textReply.setVisibility(View.VISIBLE);
            String text = "Re:" + builder.replyName;
            SpannableString span = new SpannableString(text);
            // The span starts after the prefix, so only the name is a link. For the name xyz the
            // text is Re:xyz and the span covers characters 3 to 6.
            span.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getContext().getResources().getColor(R.color.link));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    getBaseActivity().nextFragment(UserDetailFragment.newInstance(builder.replyId));
                }
            }, "Re:".length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            textReply.setMovementMethod(LinkMovementMethod.getInstance());
            textReply.setText(span);
        } else {
            textReply.setVisibility(View.GONE);
        }
    }

    private void setLikeCount(final BoardBuilder builder) {
        textLikeCount.setText(Integer.toString(builder.likeCount));
        // Only a positive count makes the number open the search of likers, using the builder's
        // kind and id.
        if (builder.likeCount > 0) {
            textLikeCount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().nextFragment(UserSearchFragment.newInstance(builder.kind, builder.id));
                }
            });
        } else {
            // Removing the listener does not make the view non-clickable, so setClickable(false)
            // stops a reused view from still taking taps.
            textLikeCount.setOnClickListener(null);
            textLikeCount.setClickable(false);
        }
    }

    private void setUserName(final BoardBuilder builder) {
        textUser.setText(builder.userName);
        textUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().nextFragment(UserDetailFragment.newInstance(builder.userId));
            }
        });
    }

    public static class BoardBuilder {
        public CCUserImageView.Builder userBuilder;
        public CCMaterialImageView.MaterialBuilder materialBuilder;
        public String userName;
        public long userId;
        public String comment;
        public boolean owned = false;
        public String createdOn;
        public int likeCount;
        public int commentCount;
        public int goodFlag;
        public String replyName;
        public long replyId;
        /**
         * Sent together with id to UserSearchFragment when the like count is tapped.
         */
        public String kind = "request";
        public long id;

        /**
         * theme is optional; when it is null, withTheme is not applied to the user image builder.
         */
        public BoardBuilder(RequestSearchList.RequestSearch request, CCUserImageView.Theme theme) {
            this.id = request.id;
            if (theme != null) {
                withUserBuilder(new CCUserImageView.Builder(request.user).withTheme(theme));
            } else {
                withUserBuilder(new CCUserImageView.Builder(request.user));
            }
            withMaterialBuilder(new CCMaterialImageView.MaterialBuilder(request.material));
            this.userName = request.user.name;
            this.userId = request.user.id;
            this.comment = request.comment;
            this.createdOn = request.createdOn;
            // owned controls whether the delete button is visible.
            this.owned = (request.user.id == UserPrefs.getUserId());

            this.likeCount = request.goodCount;
            this.commentCount = request.commentCount;
            this.goodFlag = request.isGood;

            if (request.reply != null) {
                this.replyName = request.reply.name;
                this.replyId = request.reply.id;
            }
        }

        public BoardBuilder(RequestSearchList.RequestSearch request) {
            this(request, null);
        }

        public BoardBuilder withUserBuilder(CCUserImageView.Builder userBuilder) {
            this.userBuilder = userBuilder;
            return this;
        }

        public BoardBuilder withMaterialBuilder(CCMaterialImageView.MaterialBuilder materialBuilder) {
            this.materialBuilder = materialBuilder;
            return this;
        }
    }
}
