/*
 * Shows a titled horizontal row of material thumbnails, such as icons, wallpapers or user images,
 * with an optional more button, read-more arrow, divider and numbering. A MaterialBuilder collects
 * the settings and items. setBuilder applies them, clears the row and inflates the fixed number of
 * slots set by the MaterialType named in the builder. Taps on items and on the more button are
 * reported to an OnMaterialClickListener together with the caller's tag and the type's key.
 * MaterialItem factories turn several server models into the single shape that the slots read.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleHs;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleIcon;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser7;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleWp;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class CCHorizontalMaterialView extends LinearLayout {
    /**
     * Both fields are bound to the same view; setBuilder sets visibility through mReadmore and the
     * click listener through mReadMore.
     */
    @InjectView(R.id.readmore_group)
    View mReadmore;

    @InjectView(R.id.readmore_group)
    View mReadMore;

    @InjectView(R.id.more)
    View mMoreButton;

    @InjectView(R.id.material_layout)
    LinearLayout mMaterialLayout;

    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.divider)
    View mDivider;

    @InjectView(R.id.arrow)
    View mArrow;

    public CCHorizontalMaterialView(Context context) {
        super(context);
        initView();
    }

    public CCHorizontalMaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CCHorizontalMaterialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * listener, listenerTag, kind and items are all set by setBuilder. Item click handlers read
     * listener and listenerTag when the tap happens, not when the slot is built.
     */
    private OnMaterialClickListener listener;

    private Object listenerTag;

    private MaterialType kind;

    private List<MaterialItem> items;

    private boolean numbered;

    /**
     * count is the number of slots always built, and key matches builder kind names and item types
     * and is passed to the listener. itemLayout and numberedLayout are the slot layouts, and
     * imageRes is passed to BitmapUtil.loadImage. A backgroundRes of -1 means no background, and
     * viewId finds the image view inside a slot.
     */
    private enum MaterialType {
        ICON(4, "icon", R.layout.item_icon, R.layout.item_icon_number, R.drawable.base_page_fragment, R.drawable.bg_ranking_icon, R.id.icon),
        WP(3, "wp", R.layout.item_wp, R.layout.item_wp_number, R.drawable.bg_mikan_frame, -1, R.id.wp),
        WP_POST(3, "wp_post", R.layout.item_wp_post, R.layout.item_wp_number, R.drawable.bg_mikan_frame, -1, R.id.wp),
        HS(3, "hs", R.layout.item_wp, R.layout.item_wp_number, R.drawable.bg_mikan_frame, -1, R.id.wp),
        HS_POST(3, "hs_post", R.layout.item_wp_post, R.layout.item_wp_number, R.drawable.bg_mikan_frame, -1, R.id.wp),
        USER(6, "user", R.layout.item_keisan_badge, R.layout.item_keisan_badge_number, R.drawable.bg_ranking_frame, -1, R.id.userImage),
        MATERIAL(3, "material", R.layout.item_wp, R.layout.item_wp_number, R.drawable.bg_mikan_frame, -1, R.id.wp);

        public int count;
        public String key;
        public int itemLayout;
        public int numberedLayout;
        public int imageRes;
        public int backgroundRes;
        public int viewId;

        MaterialType(int count, String key, int itemLayout, int numberedLayout, int imageRes, int backgroundRes, int viewId) {
            this.count = count;
            this.key = key;
            this.itemLayout = itemLayout;
            this.numberedLayout = numberedLayout;
            this.imageRes = imageRes;
            this.backgroundRes = backgroundRes;
            this.viewId = viewId;
        }

        /**
         * The match is exact and case-sensitive. An unknown key throws IllegalArgumentException
         * and a null key throws NullPointerException.
         */
        public static MaterialType fromKey(String key) {
            for (MaterialType type : values()) {
                if (key.equals(type.key)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(key);
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children are added to this view itself, which ButterKnife.inject needs in order to
        // find them by id.
        inflater.inflate(R.layout.horizontal_material_view, this);
        ButterKnife.inject(this);
    }

    public void setBuilder(final MaterialBuilder builder) {
        mTitle.setText(builder.title);
        numbered = builder.numbered;
        mReadmore.setVisibility(builder.readMore ? View.VISIBLE : View.GONE);
        mMoreButton.setVisibility(builder.moreButton ? View.VISIBLE : View.GONE);
        mDivider.setVisibility(builder.divider ? View.VISIBLE : View.GONE);

        // kindName must be set to a known key, since fromKey throws otherwise.
        kind = MaterialType.fromKey(builder.kindName);
        // items must be non-null, because the loop below calls size on it.
        items = builder.items;
        listener = builder.listener;
        listenerTag = builder.tag;

        mArrow.setVisibility(builder.arrow ? View.VISIBLE : View.GONE);
        // The same listener goes to the more button every time, and to the read-more group only
        // when arrow is on. With arrow off, the group is also made non-clickable.
        OnClickListener clickListener = MaterialViewClickListener.of(this);
        if (builder.arrow) {
            mReadMore.setOnClickListener(clickListener);
        } else {
            mReadMore.setOnClickListener(null);
            mReadMore.setClickable(false);
        }
        mMoreButton.setOnClickListener(clickListener);

        // Removes the slots from any earlier call, so the row then holds exactly the kind.count
        // slots added below.
        if (mMaterialLayout.getChildCount() > 0) {
            mMaterialLayout.removeAllViews();
        }

        // Only these three kinds set bottom gravity here; other kinds keep whatever gravity the
        // layout already has.
        if(kind.equals(MaterialType.WP) || kind.equals(MaterialType.HS) || kind.equals(MaterialType.MATERIAL)){
            mMaterialLayout.setGravity(Gravity.BOTTOM);
        }

        // kind.count slots are built whatever the number of items. With WP (3) and two items, the
        // third slot becomes INVISIBLE and keeps its space. Items beyond count are not shown.
        for (int i = 0; i < kind.count; i++) {
            MaterialItem item;
            if (items.size() > i) {
                item = items.get(i);
            } else {
                item = null;
            }

            MaterialType materialType = kind;
            // For MATERIAL, an item's own type key picks the slot's layout and image settings, so
            // one row can mix kinds. That key must also be a known one.
            if (kind.equals(MaterialType.MATERIAL) && item != null && !TextUtils.isEmpty(item.type)) {
                materialType = MaterialType.fromKey(item.type);
            }

            LinearLayout row;
            if (numbered) {
                row = (LinearLayout) inflate(getContext(), materialType.numberedLayout, null);
                TextView numberText = (TextView) row.findViewById(R.id.number);
                // Numbers run from startNumber; with the default of 1 the slots read 1, 2 and 3.
                numberText.setText(String.valueOf(builder.startNumber + i));
            } else {
                row = (LinearLayout) inflate(getContext(), materialType.itemLayout, null);
            }

            if (materialType.equals(MaterialType.USER)) {
                CCUserImageView imageView = (CCUserImageView) row.findViewById(materialType.viewId);
                if (item != null) {
                    // User slots load through CCUserImageView with the item id. All other kinds
                    // load into a ScaleImageView.
                    imageView.setBuilder(new CCUserImageView.Builder(item.image).withUserId(item.id));
                    // Copied into final locals so each handler keeps its own item and type. The
                    // key sent is the slot's resolved type, which for MATERIAL rows can differ
                    // from the row's kind.
                    final MaterialItem tmpItem = item;
                    final MaterialType tmpKind = materialType;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(listenerTag, tmpKind.key, tmpItem.id, tmpItem.kisekaeFlg);
                            }
                        }
                    });
                } else {
                    row.setVisibility(View.INVISIBLE);
                }
            } else {
                ScaleImageView imageView = (ScaleImageView) row.findViewById(materialType.viewId);
                if (item != null) {
                    // An image resource chosen by BitmapUtil from imgHeight is set before
                    // loadImage starts.
                    imageView.setImageResource(BitmapUtil.getBackgroundResId(item.imgHeight));
                    BitmapUtil.loadImage(getContext(), materialType.imageRes, item.image, imageView);
                    if (materialType.backgroundRes >= 0) {
                        imageView.setBackgroundResource(materialType.backgroundRes);
                    }
                    final MaterialItem tmpItem = item;
                    final MaterialType tmpKind = materialType;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(listenerTag, tmpKind.key, tmpItem.id, tmpItem.kisekaeFlg);
                            }
                        }
                    });
                } else {
                    row.setVisibility(View.INVISIBLE);
                }
            }

            // Each slot gets weight 1, so any spare width in the row is split evenly among the
            // slots.
            row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
            row.setGravity(Gravity.CENTER);

            mMaterialLayout.addView(row);
        }
    }

    /**
     * Reports a tap on a more control with the builder's tag and the row's kind key. It does
     * nothing when no listener is set.
     */
    final void onMoreClick(View view) {
        if (listener != null) {
            listener.onMoreClick(listenerTag, kind.key);
        }
    }

    /**
     * Defaults: read-more shown, more button hidden, divider shown, arrow shown and no numbering,
     * with numbers starting from 1. kindName and items have no defaults and must be set before
     * setBuilder.
     */
    public static class MaterialBuilder {
        private String title;

        private boolean readMore = true;

        private boolean moreButton = false;

        private String kindName;

        private List<MaterialItem> items;

        private boolean numbered = false;

        private int startNumber = 1;

        private boolean divider = true;

        private OnMaterialClickListener listener;

        private Object tag;

        private boolean arrow = true;

        public MaterialBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MaterialBuilder setReadMore(boolean readMore) {
            this.readMore = readMore;
            return this;
        }

        public MaterialBuilder setMoreButton(boolean moreButton) {
            this.moreButton = moreButton;
            return this;
        }

        public MaterialBuilder setKind(String kind) {
            this.kindName = kind;
            return this;
        }

        public MaterialBuilder setItems(List<MaterialItem> items) {
            this.items = items;
            return this;
        }

        public MaterialBuilder setDivider(boolean divider) {
            this.divider = divider;
            return this;
        }

        public MaterialBuilder setNumbered(boolean numbered) {
            this.numbered = numbered;
            return this;
        }

        public MaterialBuilder setListener(OnMaterialClickListener listener) {
            this.listener = listener;
            return this;
        }

        public MaterialBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MaterialBuilder setArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }
    }

    /**
     * image defaults to an empty string and type to null. Each factory copies only the fields its
     * source provides, so any int it skips stays 0.
     */
    public static class MaterialItem {
        public int imgHeight;

        public String image = "";

        public long id;

        public int kisekaeFlg;

        public String type = null;

        public static MaterialItem fromIcon(SimpleIcon item) {
            MaterialItem result = new MaterialItem();
            result.id = item.id;
            result.image = item.image;
            result.kisekaeFlg = item.kisekaeFlg;

            return result;
        }

        public static MaterialItem fromHs(SimpleHs item) {
            MaterialItem result = new MaterialItem();
            result.id = item.id;
            result.image = item.image;
            result.imgHeight = item.imgHeight;

            return result;
        }

        public static MaterialItem fromWp(SimpleWp item) {
            MaterialItem result = new MaterialItem();
            result.id = item.id;
            result.image = item.image;
            result.imgHeight = item.imgHeight;
            result.kisekaeFlg = item.kisekaeFlg;

            return result;
        }

        public static MaterialItem fromUser(SimpleUser item) {
            MaterialItem result = new MaterialItem();
            result.id = item.id;
            result.image = item.image;

            return result;
        }

        public static MaterialItem fromUser7(SimpleUser7 item) {
            MaterialItem result = new MaterialItem();
            result.id = item.id;
            result.image = item.image;

            return result;
        }

        /**
         * Only this factory sets type, which lets a MATERIAL row choose a different type for each
         * item.
         */
        public static MaterialItem fromDetailItem(DetailUser.Item item) {
            MaterialItem result = new MaterialItem();
            result.id = item.id;
            result.image = item.image;
            result.imgHeight = item.imgHeight;
            result.kisekaeFlg = item.kisekaeFlg;
            result.type = item.type;

            return result;
        }
    }

    /**
     * kind is a MaterialType key; for item taps it is the slot's resolved type.
     */
    public interface OnMaterialClickListener {
        void onMoreClick(Object tag, String kind);

        void onItemClick(Object tag, String kind, long id, int kisekaeFlg);
    }
}
