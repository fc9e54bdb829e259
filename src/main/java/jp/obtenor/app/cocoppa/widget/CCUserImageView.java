/*
 * Shows a user's avatar with a themed cover frame and a country flag, and can open that user's
 * detail screen when the avatar is tapped. A Builder gathers the user id, image URL, country and
 * theme from a SimpleMyboard, a search-result user or a bare URL. setBuilder then pushes these
 * values into the three views bound in init. init must have run before setBuilder or
 * setOnClickListener, because both use fields that stay null until binding.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleMyboard;
import jp.obtenor.app.cocoppa.page.user.FlagImageCache;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * ユーザ画像表示View
 */
public class CCUserImageView extends CCBaseView {

    /**
     * Each constant carries the drawable shown in mCover, so the theme changes only the frame
     * drawn over the avatar.
     */
    public enum Theme {
        NORMAL(R.drawable.frmc_user_44),
        WHITE(R.drawable.frmc_user_44_white),
        DARK(R.drawable.frmc_user_44_dark),
        PINK(R.drawable.frmc_user_44_pink);

        int colorResId;

        Theme(int colorResId) {
            this.colorResId = colorResId;
        }
    }

    @InjectView(R.id.myboard_image)
    public ScaleImageView mImage;
    @InjectView(R.id.myboard_cover)
    public ImageView mCover;
    @InjectView(R.id.myboard_country)
    public ImageView mCountry;

    /**
     * Fields are public, so callers can set clickListener directly; it has no with-method of its
     * own.
     */
    public static class Builder {

        public long userId = 0;
        public String imageUrl    = "";
        public String country = "";
        public Theme theme = Theme.NORMAL;
        public OnClickListener clickListener = null;

        /**
         * Leaves userId at 0, so the avatar is not clickable unless withUserId supplies a positive
         * id.
         */
        public Builder(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Builder(SimpleMyboard myboard) {
            this.userId = myboard.userId;
            this.imageUrl = myboard.userImage;
            this.country = myboard.country;
        }

        public Builder(RequestSearchList.User user) {
            this.userId = user.id;
            this.imageUrl = user.image;
            this.country = user.country;
        }


        public Builder withUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder withCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder withTheme(Theme theme) {
            this.theme = theme;
            return this;
        }
    }

    public CCUserImageView(Context context) {
        super(context);
    }

    public CCUserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCUserImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        super.init();
        // The layout is inflated before binding so that the ids looked up by ButterKnife.inject
        // exist as children of this view.
        inflate(getContext(), R.layout.cc_user_img_view, this);
        ButterKnife.inject(this);
    }

    public void setBuilder(final Builder builder) {
        BitmapUtil.loadImage(getContext(), R.drawable.noimage_w, builder.imageUrl, mImage);
        mCountry.setImageBitmap(FlagImageCache.loadFlagImage(builder.country));
        mCover.setImageResource(builder.theme.colorResId);
        // Only a positive userId makes the avatar clickable, and a listener from the builder wins
        // over the default, which pushes UserDetailFragment for that id. With userId 0 the
        // listener is set to null, which also drops any listener given earlier through
        // setOnClickListener.
        OnClickListener clickListener = null;
        if (builder.userId > 0) {
            clickListener = builder.clickListener == null ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().nextFragment(UserDetailFragment.newInstance(builder.userId));
                }
            } : builder.clickListener;
        }

        mImage.setOnClickListener(clickListener);
    }

    /**
     * Routes clicks to the inner avatar image rather than to this container, the same view that
     * setBuilder configures.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        mImage.setOnClickListener(clickListener);
    }

}
