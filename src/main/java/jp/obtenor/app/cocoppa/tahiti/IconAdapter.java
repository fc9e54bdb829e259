/*
 * List adapter in which every row is a SearchItem array drawn as six icon cells side by side.
 * getView inflates or reuses the row and makes sure its container holds exactly six cell views. It
 * then binds each cell: a normal image URL is loaded through BitmapUtil, the DUMMY_IMAGE marker
 * shows a bitmap read from device storage by id, and an empty image hides the cell. Tapping a
 * shown icon passes its id and current bitmap to the EventListener.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.tahiti.model.SearchItem;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * おすすめアイコン一覧のAdapter
 * 
 * 1行に6つのアイコンを表示する
 */
public class IconAdapter extends ArrayAdapter<SearchItem[]> {

    private static final int LLWC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private LayoutInflater mInflater;
    private EventListener mEventListener;

    public IconAdapter(final Context context, final ArrayList<SearchItem[]> items,
            final EventListener listener) {
        super(context, 0, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEventListener = listener;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // The ViewHolder keeps the row container, so a recycled row skips findViewById.
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.viewpager_icon, null);
            holder = new ViewHolder();
            holder.container = (LinearLayout) view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final SearchItem[] items = getItem(position);
        // 子Viewが6つでなければ作り直す
        if (holder.container.getChildCount() != 6) {
            holder.container.removeAllViews();
            for (int i = 0; i < 6; i++) {
                LinearLayout itemView = (LinearLayout) mInflater.inflate(
                        R.layout.adapter_isai_icon_2, null);
                // Wrap-content with weight 1 shares the row's spare width among the six cells.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LLWC, LLWC, 1);
                itemView.setLayoutParams(lp);
                holder.container.addView(itemView);
            }
        }

        for (int i = 0; i < 6; i++) {
            // Each row array must hold at least six non-null items, which the activity ensures by
            // padding the last row with blank SearchItems.
            final SearchItem searchItem = items[i];
            final LinearLayout itemView = (LinearLayout) holder.container.getChildAt(i);

            // アイコン
            final ScaleImageView imageView = (ScaleImageView) itemView.findViewById(R.id.scaleView);
            final ScaleImageView defaultImageView = (ScaleImageView) itemView
                    .findViewById(R.id.default_icon);

            RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.frame);
            rl.setBackgroundResource(R.drawable.w_sel_grid_bk);
            final String url = searchItem.image; // アイコン画像のURL
            // A null or empty image marks a padding slot, which drops to the hidden-cell branch
            // below.
            if (!TextUtils.isEmpty(url)) {

                // DUMMY_IMAGE is a marker, not a URL: the activity's cache path sets it, and such
                // items are drawn from storage instead.
                if (!url.equals(ISAIUtil.DUMMY_IMAGE)) {

                    defaultImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // アイコン
                    BitmapUtil.loadImage(getContext(), R.drawable.default_icon, url, imageView);

                } else {

                    imageView.setVisibility(View.GONE);
                    defaultImageView.setVisibility(View.VISIBLE);

                    // 端末内保存のアイコンを表示する
                    Bitmap bitmap = ISAIUtil.getBitmapFromStorage(searchItem.id);
                    if (bitmap != null) {
                        defaultImageView.setImageBitmap(bitmap);
                    } else {

                        defaultImageView.setImageResource(R.drawable.default_icon);
                    }

                }

                // タッチ処理
                imageView.setOnClickListener(new View.OnClickListener() {
                    // The bitmap is taken from whichever view is visible for this item, using the
                    // same DUMMY_IMAGE test as the binding above.
                    @Override
                    public void onClick(final View v) {

                        Bitmap bitmap = null;
                        if (!url.equals(ISAIUtil.DUMMY_IMAGE)) {

                            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        } else {

                            bitmap = ((BitmapDrawable) defaultImageView.getDrawable()).getBitmap();
                        }

                        mEventListener.onClickItem(searchItem.id, bitmap);
                    }
                });

                // Same logic as the main image view's handler, so a tap on either view reports the
                // same id and bitmap.
                defaultImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        Bitmap bitmap = null;
                        if (!url.equals(ISAIUtil.DUMMY_IMAGE)) {

                            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        } else {

                            bitmap = ((BitmapDrawable) defaultImageView.getDrawable()).getBitmap();
                        }

                        mEventListener.onClickItem(searchItem.id, bitmap);
                    }
                });

                itemView.setVisibility(View.VISIBLE);

            } else {
                // アイテムがなかったときとか
                imageView.setOnClickListener(null);
                // INVISIBLE rather than GONE keeps the empty cell's width, so the other icons stay
                // in their columns.
                itemView.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Holds only the row container; the cell views are looked up again on every bind.
     */
    private static class ViewHolder {
        LinearLayout container;
    }

    /**
     * Itemのイベント
     * 
     */
    public interface EventListener {
        /**
         * Receives the tapped item's id and the bitmap currently shown for it.
         */
        public void onClickItem(long id, Bitmap bmp);
    }

}
