/*
 * Binds a grid of folder search items, drawing "icon" items over an icon base and "hs" or "wp"
 * items as square images framed by a 1dp border. Outside edit mode a tap forwards the item to the
 * EventListener; in edit mode taps toggle the position in mEditArray up to mMaxSelectableSize and
 * a check mark shows the selection. mFrom, when set, limits which item type responds to taps at
 * all. Row views come from the base getView, which also fires the last-row callback.
 */
package jp.obtenor.app.cocoppa.page.folder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderSearch;
import jp.obtenor.app.customviews.ScaleImageView;

public class IconHsWpFolderAdapter extends BaseSelectAdapter<FolderSearch.FolderItem> {
    private Context mContext;
    String mFrom;

    public IconHsWpFolderAdapter(Context context, Boolean isEditMode,
            ArrayList<FolderSearch.FolderItem> arrayList, EventListener evtListener) {
        super(context, arrayList, 10, evtListener);
        mContext = context;
        // In edit mode the limit drops to a single selection; otherwise the base limit of 10
        // stays.
        if (isEditMode) {
            mIsEditMode = true;
            mMaxSelectableSize = 1;
        }
    }
    
    public IconHsWpFolderAdapter(Context context, Boolean isEditMode,
            ArrayList<FolderSearch.FolderItem> arrayList, EventListener evtListener, int maxSelectedSize, String from) {
        super(context, arrayList, 10, evtListener);
        mContext = context;
        if (isEditMode) {
            mIsEditMode = true;
        }
        // Here the given limit always replaces the base value of 10, in edit mode or not.
        mMaxSelectableSize = maxSelectedSize;
        mFrom = from;
    }

    public void setMaxSize(int miMaxSize) {
        mMaxSelectableSize =miMaxSize;
    }

    private static class ViewHolder {
        RelativeLayout relative;
        ScaleImageView image;
        ImageView check;
        ScaleImageView iconBg;
        ScaleImageView iconImageView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The base call fires the last-row callback and returns convertView, so null here means a
        // fresh row must be inflated.
        View v = super.getView(position, convertView, parent);
        final ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.layout_folder_gride_item, null);
            holder = new ViewHolder();
            holder.relative = (RelativeLayout) ((LinearLayout) v).getChildAt(0);
            holder.image = (ScaleImageView) v.findViewById(R.id.iv);
            holder.iconImageView = (ScaleImageView) v.findViewById(R.id.iv_icon);
            holder.iconBg = (ScaleImageView) v.findViewById(R.id.iv_base);
            holder.check = (ImageView) v.findViewById(R.id.iv_check);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        final FolderSearch.FolderItem item = getItem(position);
        holder.iconBg.setOnTouchListener(null);
        // item.type must be non-null; a type other than these three changes no visibility or
        // image, so the tile keeps what the recycled view last showed.
        if (item.type.equals("icon")) {
            holder.relative.setBackgroundColor(Color.TRANSPARENT);
            holder.relative.setPadding(0, 0, 0, 0);
            holder.iconBg.setVisibility(View.VISIBLE);
            holder.iconImageView.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.iconImageView.setBackgroundResource(R.drawable.icon_base);
            BitmapUtil.loadImage(mContext, R.drawable.item_default, item.image, holder.iconImageView);
        } else if (item.type.equals("hs") || item.type.equals("wp")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.iconImageView.setVisibility(View.GONE);
            holder.relative.setBackgroundColor(mContext.getResources().getColor(R.color.item_border_color));
            // Padding of 1dp on each side over the border colour shows as a frame around the
            // square image.
            holder.relative.setPadding(NumberUtil.dpToPx(1.0F), NumberUtil.dpToPx(1.0F), NumberUtil.dpToPx(1.0F),
                    NumberUtil.dpToPx(1.0F));
            holder.iconBg.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.image.setBackground(null);
            } else {
                holder.image.setBackgroundDrawable(null);
            }
            BitmapUtil.loadImage(mContext, R.drawable.item_default_square, item.image, holder.image);
        }

        String type = null;
        // Maps mFrom to a filter: "icon" stays "icon", any other non-empty value becomes "wp", and
        // null or empty means no filter; for example mFrom "hs" gives "wp", so only "wp" items get
        // click listeners.
        if (!TextUtils.isEmpty(mFrom)) {
            if (mFrom.equals("icon")) {
                type = "icon";
            } else {
                type = "wp";
            }
        }

        // When only type and item type is match then work click event
        if (TextUtils.isEmpty(type) || type.equals(item.type)) {
            // Final copies the listener can capture; position is captured too, so each bind
            // installs a new listener.
            final ViewHolder clickHolder = holder;
            final String iconType = type;
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View pView) {
                    if (mIsEditMode) {
                        // Positions are stored as strings, so remove below takes the
                        // remove(Object) overload and drops the entry by value, not by index.
                        if (mEditArray.contains(Integer.toString(position))) {
                            clickHolder.check.setVisibility(View.GONE);
                            String pos = Integer.toString(position);
                            mEditArray.remove(pos);
                            mEventListener.onSelect(mEditArray.size());
                            mEventListener.onChangeArray(false, pos, item.id);
                        } else {
                            // At the limit the tap is ignored; only limits above one also report
                            // onSelectOver, so with a limit of 1 a tap on another item does
                            // nothing until the first is deselected.
                            if (mEditArray.size() >= mMaxSelectableSize) {
                                if (mMaxSelectableSize > 1) {
                                    mEventListener.onSelectOver();
                                }
                            } else {
                                //hs/wp item no check
                                if (TextUtils.isEmpty(iconType) || iconType.equals("icon")) {
                                    // The check mark shows only with no filter or the icon filter;
                                    // the position is recorded either way.
                                    clickHolder.check.setVisibility(View.VISIBLE);
                                }
                                String pos = Integer.toString(position);
                                mEditArray.add(pos);
                                mEventListener.onSelect(mEditArray.size());
                                mEventListener.onChangeArray(true, pos, item.id);
                            }
                        }
                    } else {
                        mEventListener.onClickItem(item.type, item.id, item.image, item.kisekaeFlg);
                    }
                }
            };
            // Set on both image views since only one of them is visible for a given type.
            holder.image.setOnClickListener(clickListener);
            holder.iconImageView.setOnClickListener(clickListener);
        } else {
            // Cleared so a recycled view filtered out here keeps no listener from its previous
            // item.
            holder.image.setOnClickListener(null);
            holder.iconImageView.setOnClickListener(null);
        }

        // Re-syncs the check mark on every bind from mEditArray, because the recycled holder may
        // still show another position's state.
        if (mIsEditMode) {
            if (mEditArray.contains(Integer.toString(position))
                    && (TextUtils.isEmpty(type) || type.equals("icon"))) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
        } else {
            holder.check.setVisibility(View.GONE);
        }

        v.setOnClickListener(null);
        return v;
    }
}
