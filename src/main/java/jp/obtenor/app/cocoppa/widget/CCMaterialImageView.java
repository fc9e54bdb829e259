/*
 * Shows one item of material as a clickable image, either in the square icon layout or in the
 * shared layout used for WP, HS and KISEKAE, chosen by MaterialType. A MaterialBuilder, filled by
 * hand or from a RequestSearchList.Material, is passed to setBuilder. setBuilder sets which layout
 * is visible, loads the image over a placeholder, styles the icon cover and attaches a click
 * handler that opens the matching detail fragment. Click and touch listeners are routed to the two
 * image views rather than this container. The injected child views must therefore exist before
 * setBuilder or these overrides run, and init makes sure of that by inflating and injecting.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class CCMaterialImageView extends CCBaseView {

    public static class MaterialBuilder {

        // required parameter
        public MaterialType type;
        /**
         * Only ids above zero get a click action in setBuilder; the zero set for a null Material
         * leaves the view without one.
         */
        public long materialId;
        public String imageUrl = "";

        // optional parameter
        public int mode = 0;
        public String height;
        /**
         * Used only for ICON, as the background of the icon cover.
         */
        public BackgroundStyle background = BackgroundStyle.NORMAL;

        // constructor
        public MaterialBuilder(MaterialType type, long materialId, String imageUrl) {
            this.type = type;
            this.materialId = materialId;
            this.imageUrl = imageUrl;
        }

        public MaterialBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        // height used to choose the placeholder image of WP, HS and KISEKAE
        public MaterialBuilder setHeight(String height) {
            this.height = height;
            return this;
        }

        public MaterialBuilder setBackground(BackgroundStyle background) {
            this.background = background;
            return this;
        }

        /**
         * Builds from a search result; a null material gives type NONE, which hides the whole view
         * in setBuilder. The int image height is stored as its decimal string, so 1136 becomes
         * "1136"; mode and background keep their defaults.
         */
        public MaterialBuilder(RequestSearchList.Material material) {
            if (material == null) {
                type = MaterialType.NONE;
                materialId = 0;
                imageUrl = "";
                height = "0";
            } else {
                type = MaterialType.fromValue(material.type);
                materialId = material.id;
                imageUrl = material.image;
                height = Integer.toString(material.imgHeight);
            }
        }
    }

    public enum MaterialType {
        ICON("icon"),
        WP("wp"),
        HS("hs"),
        KISEKAE("kisekae"),
        NONE("");

        public String value;

        MaterialType(String value) {
            this.value = value;
        }

        /**
         * Compares v case-sensitively with each value, so "wp" gives WP, while "WP", null or any
         * unknown string gives NONE.
         */
        public static MaterialType fromValue(String v) {
            for (MaterialType type : values()) {
                if (type.value.equals(v)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public enum BackgroundStyle {
        NORMAL(R.drawable.feed_adapter),
        WHITE(R.drawable.ccmaterial_image_view_2),
        BROWN(R.drawable.ccmaterial_image_view);

        int resId;

        BackgroundStyle(int resId) {
            this.resId = resId;
        }
    }

    @InjectView(R.id.icon_layout)
    public SquareLayout mIconLayout;

    @InjectView(R.id.hs_wp_layout)
    public RelativeLayout mHsWpLayout;

    @InjectView(R.id.icon_2)
    public ScaleImageView mIcon;

    @InjectView(R.id.hs_wp)
    public ScaleImageView mHsWp;

    @InjectView(R.id.icon_cover)
    public RelativeLayout mIconCover;

    public CCMaterialImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CCMaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCMaterialImageView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        LayoutInflater.from(getContext()).inflate(R.layout.ccmaterial_image_view, this);
        ButterKnife.inject(this);
    }

    /**
     * applyType runs before the NONE check so that a NONE builder still hides the view. Returning
     * early for NONE, or skipping setClickAction when materialId is not above zero, leaves any
     * click listener from an earlier call on the image views.
     */
    public void setBuilder(MaterialBuilder builder) {
        applyType(builder.type);
        if (builder.type.equals(MaterialType.NONE))
            return;
        loadImage(builder.type, builder.imageUrl, builder.height);
        if (builder.type.equals(MaterialType.ICON)) {
            mIconCover.setBackgroundResource(builder.background.resId);
        }
        if (builder.materialId > 0) {
            setClickAction(builder.type, builder.materialId, builder.mode);
        }
    }

    private CCMaterialImageView applyType(MaterialType type) {
        int visibilityHsWp = View.GONE;
        int visibilityIcon = View.GONE;
        switch (type) {
            case ICON:
                visibilityHsWp = View.GONE;
                visibilityIcon = View.VISIBLE;
                break;
            case WP:
            case HS:
            case KISEKAE:
                visibilityHsWp = View.VISIBLE;
                visibilityIcon = View.GONE;
                break;
            case NONE:
                visibilityHsWp = View.GONE;
                visibilityIcon = View.GONE;
                break;
        }
        mIconLayout.setVisibility(visibilityIcon);
        mHsWpLayout.setVisibility(visibilityHsWp);
        // Only NONE reaches this branch, so the whole view collapses instead of leaving an empty
        // frame.
        if (visibilityIcon == View.GONE && visibilityHsWp == View.GONE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        return this;
    }

    private void loadImage(MaterialType type, String url, String height) {
        switch (type) {
            case ICON:
                // Icons always use the same placeholder, whatever the height.
                BitmapUtil.loadImage(getContext(), R.drawable.base_page_fragment, url, mIcon);
                break;
            case WP:
            case HS:
            case KISEKAE:
                // The placeholder depends on the height string, so with the three-argument
                // constructor height stays null unless setHeight was called.
                int defId = BitmapUtil.getScreenBackgroundResId(height);
                BitmapUtil.loadImage(getContext(), defId, url, mHsWp);
                break;
        }
    }

    private void setClickAction(final MaterialType type, final long id, final int mode) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null only for NONE, which setBuilder never passes here, so the null check
                // below only skips navigation.
                BaseNavigationFragment nextFragment = null;
                switch (type) {
                    case ICON:
                        if (mode == 1) {
                            nextFragment = StoreDetailFragment.newInstance("icon", id, true);
                        } else {
                            nextFragment = IconDetailFragment.openItemPage(id);
                        }
                        break;
                    case WP:
                        if (mode == 1) {
                            nextFragment = StoreDetailFragment.newInstance("wp", id, true);
                        } else {
                            nextFragment = WallpaperDetailFragment.openItemPage(id);
                        }
                        break;
                    case HS:
                        nextFragment = HsDetailFragment.openItemPage(id);
                        break;
                    case KISEKAE:
                        // The id from UserPrefs.getUserId() is read at click time, not when the
                        // listener is set.
                        nextFragment = KisekaeDetailFragment.newInstance("kisekae", id, UserPrefs.getUserId(), true);
                        break;
                }

                if (nextFragment != null) {
                    getBaseActivity().nextFragment(nextFragment);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mIcon.setOnClickListener(l);
        mHsWp.setOnClickListener(l);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mIcon.setOnTouchListener(l);
        mHsWp.setOnTouchListener(l);
    }
}
