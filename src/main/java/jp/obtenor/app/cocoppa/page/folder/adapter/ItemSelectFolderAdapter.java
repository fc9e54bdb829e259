/*
 * Binds SearchItem entries into cells of the item_select layout and runs a position-based
 * multi-selection on top of BaseSelectAdapter. getView first lets the base class supply a view,
 * then reuses or inflates one with a ViewHolder. It branches on the item's category and type
 * string ("icon", "wp", "hs") to choose between the square icon view and the full image view. Only
 * MATERIAL items take part in selection: in edit mode a tap toggles the position's string key in
 * the shared mEditArray, bounded by mMaxSelectableSize, and reports the change through
 * mEventListener; outside edit mode the tap goes out as onClickItem. checkAll and uncheckAll
 * rewrite mEditArray directly and then ask the base class to redraw.
 */
package jp.obtenor.app.cocoppa.page.folder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem.Category;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class ItemSelectFolderAdapter extends BaseSelectAdapter<SearchItem> {

    /**
     * Limits which MATERIAL items can be tapped: "icon" allows only icon items, any other
     * non-empty value allows only "wp" items, and null or empty allows every type.
     */
    String mFrom;
    private Context mContext;

    /**
     * Passes 10 to the base constructor, then edit mode lowers the selection limit to 1, so one
     * item is picked at a time unless setMaxSize raises it. isEditMode is unboxed, so a null
     * argument throws NullPointerException.
     */
    public ItemSelectFolderAdapter(Context context, Boolean isEditMode, ArrayList<SearchItem> items, EventListener listener) {
        super(context, items, 10, listener);
        if (isEditMode) {
            mIsEditMode = true;
            mMaxSelectableSize = 1;
        }
        mContext = context;
    }

    /**
     * Changes the limit checked when a tap adds to the selection. Keys already in mEditArray are
     * not trimmed, and with a value of 1 or less, going over the limit is ignored silently rather
     * than reported through onSelectOver.
     */
    public void setMaxSize(int maxSize) {
        mMaxSelectableSize = maxSize;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base class gets the first chance to supply the view, and only a null result leads to
        // inflation below. Any non-null view it returns must therefore carry the ViewHolder tag
        // set further down, or the cast in the else branch fails.
        convertView = super.getView(position, convertView, parent);

        final ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_select, null);
            holder = new ViewHolder();
            // The layout's root must be a LinearLayout whose first child is the RelativeLayout
            // that is recolored and hidden below; otherwise these casts throw.
            holder.relative = (RelativeLayout) ((LinearLayout) convertView).getChildAt(0);
            holder.image = (ScaleImageView) convertView.findViewById(R.id.image);
            holder.iconImageView = (ScaleImageView) convertView.findViewById(R.id.item_icon);
            holder.iconBg = (ScaleImageView) convertView.findViewById(R.id.selection_icon);
            holder.check = (ImageView) convertView.findViewById(R.id.selected_image);
            holder.sponsoredView = (TextView) convertView.findViewById(R.id.label_sponsored);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.ribbon_layout);
            holder.ribbonPrivate = (ImageView) convertView.findViewById(R.id.ribbon_private);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SearchItem item = getItem(position);

        // Visibility and listeners are set again here because a recycled view still carries the
        // state of the item it showed before. The sponsored label is hidden only in this branch.
        if (item.category == Category.MATERIAL) {
            holder.sponsoredView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getType())) {
                if (item.getType().equals("icon")) {
                    holder.relative.setBackgroundColor(Color.TRANSPARENT);
                    holder.iconBg.setVisibility(View.VISIBLE);
                    holder.iconBg.setOnTouchListener(null);
                    holder.iconBg.setBackgroundResource(R.drawable.selectable_item_bg);
                    // 非公開または公開状態でないアイコンにはリボンを表示する
                    if (item.isOpen == 0 || item.status == 1 || item.status == 3) {
                        holder.ribbonPrivate.setVisibility(View.VISIBLE);
                    } else {
                        holder.ribbonPrivate.setVisibility(View.GONE);
                    }

                    holder.iconImageView.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.GONE);
                    holder.iconImageView.setBackgroundResource(R.drawable.card_view_bg);
                    BitmapUtil.loadImage(mContext, R.drawable.loader_icon, item.getImgUrl(), holder.iconImageView);
                } else if (item.getType().equals("hs") || item.getType().equals("wp")) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.iconImageView.setVisibility(View.GONE);
                    holder.relative.setBackgroundColor(mContext.getResources().getColor(R.color.true_transparent));
                    // For "wp" the ribbon follows the same isOpen/status rule as icons. For "hs"
                    // it appears when isDownload is "0" or isOpen is 0, and status is not
                    // consulted.
                    if ((item.getType().equals("wp") && (item.isOpen == 0 || item.status == 3 || item.status == 1))
                            || (!item.getType().equals("wp") && item.isDownload.equals("0"))) {
                        holder.ribbonPrivate.setVisibility(View.VISIBLE);
                    } else if (item.getType().equals("hs") && (item.isOpen == 0 || "0".equals(item.isDownload))) {
                        holder.ribbonPrivate.setVisibility(View.VISIBLE);
                    } else {
                        holder.ribbonPrivate.setVisibility(View.GONE);
                    }

                    holder.iconBg.setVisibility(View.GONE);
                    // setBackground exists only from API 16 (Jelly Bean), so older releases clear
                    // the background through the deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.image.setBackground(null);
                    } else {
                        holder.image.setBackgroundDrawable(null);
                    }
                    // A resource that BitmapUtil picks from the item's imgHeight goes in the same
                    // argument slot where icons pass loader_icon.
                    BitmapUtil.loadImage(mContext, BitmapUtil.getScreenBackgroundResId(item.imgHeight), item.getImgUrl(), holder.image);
                }


                // 呼び出し元に応じて選択可能な種類を絞り込む
                String type = null;
                // Example: mFrom "icon" leaves "hs" and "wp" items without a click listener, and
                // mFrom "wp" does the same to icons and "hs" items.
                if (!TextUtils.isEmpty(mFrom)) {
                    if (mFrom.equals("icon")) {
                        type = "icon";
                    } else {
                        type = "wp";
                    }
                }

                if (TextUtils.isEmpty(type) || (type.equals(item.getType()))) {
                    // Copied into a final local so the anonymous listener can read it.
                    final String type1 = type;
                    // イベントを設定する
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            if (mIsEditMode) {

                                // Keys are adapter positions written as strings, so position 7 is
                                // "7". The item id reaches the listener next to the key through
                                // onChangeArray.
                                if (mEditArray.contains(Integer.toString(position))) {
                                    holder.check.setVisibility(View.GONE);
                                    String key = Integer.toString(position);
                                    mEditArray.remove(key);
                                    // アイテム選択が変化したことを通知する
                                    mEventListener.onSelect(mEditArray.size());
                                    mEventListener.onChangeArray(false, key, item.getId());
                                } else {
                                    // Example with the edit-mode limit of 1: if "5" is already
                                    // selected, tapping position 3 finds size 1 >= 1 and does
                                    // nothing, because onSelectOver is only sent when the limit
                                    // exceeds 1. Position 5 must be tapped first to free the slot.
                                    if (mEditArray.size() >= mMaxSelectableSize) {
                                        if (mMaxSelectableSize > 1) {
                                            mEventListener.onSelectOver();
                                        }
                                    } else {
                                        // The check appears at once only when no type filter is
                                        // active or the filter is "icon". Under the "wp" filter
                                        // the key is still added, and the check shows when the
                                        // cell is next bound by the block below.
                                        if (TextUtils.isEmpty(type1) || type1.equals("icon")) {
                                            holder.check.setVisibility(View.VISIBLE);
                                        }
                                        String key = Integer.toString(position);
                                        mEditArray.add(key);
                                        // アイテム選択が変化したことを通知する
                                        mEventListener.onSelect(mEditArray.size());
                                        mEventListener.onChangeArray(true, key, item.getId());
                                    }
                                }

                            } else {
                                // アイテム選択を通知する
                                mEventListener.onClickItem(item.getType(), item.getId(), item.getImgUrl(), item.kisekaeFlg);
                            }


                        }
                    };

                    holder.image.setOnClickListener(onClickListener);
                    holder.iconImageView.setOnClickListener(onClickListener);
                } else {
                    holder.image.setOnClickListener(null);
                    holder.iconImageView.setOnClickListener(null);
                }

                // 選択された画像の場合は表示する
                if (mIsEditMode && mEditArray.contains(Integer.toString(position))) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                // A cell whose item has id 0 and no imgHeight is hidden by collapsing its inner
                // RelativeLayout, while the outer view stays in the grid.
                if(TextUtils.isEmpty(item.imgHeight) && item.getId() == 0) {
                    holder.relative.setVisibility(View.GONE);
                } else {
                    holder.relative.setVisibility(View.VISIBLE);
                }

                // Clears any listener on the cell root so that only the image views react to taps.
                convertView.setOnClickListener(null);
            }
        } else if (item.category == Category.CCPH_CONTENTS) {
            // These items never show the ribbon and never enter mEditArray. A tap on either image
            // opens ccphMaterial through AppUtils.openMaterialLink, in edit mode as well.
            holder.ribbonPrivate.setVisibility(View.GONE);
            holder.relative.setVisibility(View.VISIBLE);
            if (item.getType().equals("icon")) {
                holder.relative.setBackgroundColor(Color.TRANSPARENT);
                holder.iconBg.setVisibility(View.VISIBLE);
                holder.iconBg.setOnTouchListener(null);
                holder.iconBg.setBackgroundResource(R.drawable.selectable_item_bg);

                holder.iconImageView.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                holder.iconImageView.setBackgroundResource(R.drawable.card_view_bg);
                BitmapUtil.loadImage(mContext, R.drawable.loader_icon, item.getImgUrl(), holder.iconImageView);
                holder.iconImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openMaterialLink(getContext(), item.ccphMaterial);
                    }
                });
                holder.check.setVisibility(View.GONE);
            } else if (item.getType().equals("wp") || item.getType().equals("hs")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.iconImageView.setVisibility(View.GONE);
                holder.iconBg.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.image.setBackground(null);
                } else {
                    holder.image.setBackgroundDrawable(null);
                }

                // Unlike MATERIAL items, the full image comes from ccphMaterial.image rather than
                // getImgUrl().
                BitmapUtil.loadImage(mContext, BitmapUtil.getScreenBackgroundResId(item.imgHeight), item.ccphMaterial.image, holder.image);

                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AppUtils.openMaterialLink(getContext(), item.ccphMaterial);

                    }
                });
                holder.check.setVisibility(View.GONE);
            }
        } else if (item.category == Category.CCPLAY_CONTENTS) {
            // Images here come from a local drawable id given by getResId(), not from a URL. A tap
            // logs a "ccplay_nativead_click" event tagged with the type, then opens an external
            // view intent.
            holder.ribbonPrivate.setVisibility(View.GONE);
            holder.relative.setVisibility(View.VISIBLE);
            if (item.getType().equals("icon")) {
                holder.relative.setBackgroundColor(Color.TRANSPARENT);
                holder.iconBg.setVisibility(View.VISIBLE);
                holder.iconBg.setOnTouchListener(null);
                holder.iconBg.setBackgroundResource(R.drawable.selectable_item_bg);

                holder.iconImageView.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                holder.iconImageView.setBackgroundResource(R.drawable.card_view_bg);
                holder.iconImageView.setImageResource(item.getResId());
                holder.iconImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPrefs.trackEvent("ccplay_nativead_click", "icon");
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://t.metaps.biz/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=1599&device_id=device_id&site_id=1"));
                        // FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an
                        // Activity, and starting an activity from a non-Activity context without
                        // it throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
                holder.check.setVisibility(View.GONE);
            } else if (item.getType().equals("wp") || item.getType().equals("hs")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.iconImageView.setVisibility(View.GONE);
                holder.iconBg.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.image.setBackground(null);
                } else {
                    holder.image.setBackgroundDrawable(null);
                }

                holder.image.setImageResource(item.getResId());

                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AppPrefs.trackEvent("ccplay_nativead_click", "wp");
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://t.metaps.biz/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=1599&device_id=device_id&site_id=1"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    }
                });
                holder.check.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 全選択
     */
    public void checkAll() {
        // Clearing first leaves exactly one key per position. Every position from 0 to
        // getCount()-1 is then added, so 4 items give "0" to "3", without checking
        // mMaxSelectableSize or the mFrom filter.
        mEditArray.clear();

        for (int i = 0, j = getCount(); i < j; i++) {
            mEditArray.add(Integer.toString(i));
        }

        // アイテム選択が変化したことを通知する
        if (mEventListener != null) mEventListener.onSelect(mEditArray.size());

        // 内容を更新する
        notifyDataSetChanged2();
    }


    /**
     * 選択解除
     */
    public void uncheckAll() {
        // Unlike checkAll, this does not report the new count through onSelect.
        mEditArray.clear();
        // 内容を更新する
        notifyDataSetChanged2();
    }

    /**
     * ViewHolderクラス
     */
    private static class ViewHolder {
        ScaleImageView image;
        ImageView check;
        ScaleImageView iconImageView;
        RelativeLayout relative;
        RelativeLayout container;
        TextView sponsoredView;
        ImageView ribbonPrivate;
        ScaleImageView iconBg;
    }
    /**
     * Two tables of four drawables each, whose names end in the same numbers in the same order.
     */
    public static int[] CCPLAY_ICON_RESOURCES = {R.drawable.ccplay_icon_32, R.drawable.ccplay_icon_24, R.drawable.ccplay_icon_13, R.drawable.ccplay_icon_6};
    public static int[] CCPLAY_WP_RESOURCES = {R.drawable.ccplay_wp_32, R.drawable.ccplay_wp_24, R.drawable.ccplay_wp_13, R.drawable.ccplay_wp_6};

}
