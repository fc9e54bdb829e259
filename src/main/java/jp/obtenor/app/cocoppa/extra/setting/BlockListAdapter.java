/*
 * List adapter that shows one row per BlockUser, with an avatar, a name, an optional @-handle and
 * a block button whose background, icon and label reflect whether that user is blocked. getView
 * reuses recycled rows through a ViewHolder stored as the view tag and bound by ButterKnife.
 * Block-button clicks go to the parent list view, with the row position stored as the button tag.
 * Avatar taps go through BlockClickListener, and notifyBlockClick forwards the user id to the
 * OnBlockListener given by the caller.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.network.gsonmodel.BlockUser;
import jp.obtenor.app.cocoppa.widget.SingleLineTextView;
import jp.obtenor.app.customviews.ScaleImageView;

public class BlockListAdapter extends ArrayAdapter<BlockUser> {

    private final LayoutInflater inflater;
    private OnBlockListener listener;
    private Context context;

    public BlockListAdapter(Context context, List<BlockUser> datas, OnBlockListener listener) {
        super(context, 0, datas);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiButtonListView lv = null;
        // The parent is cast so it can act as the block button's click listener. If the cast
        // fails, the warning is logged and lv stays null, so setOnClickListener(lv) below leaves
        // the button without a listener.
        try {
            lv = (MultiButtonListView) parent;
        } catch (Exception e) {
            Logger.logWarning(e);
        }

        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Its holder is kept as the
        // view's tag, so later calls with that view skip the id lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_setting_block, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BlockUser blockUser = getItem(position);
        BitmapUtil.loadImage(context, R.drawable.user_icon_75, blockUser.image, holder.userImageView);
        // The listener is set again on every bind because a recycled row still carries the
        // previous user's listener.
        holder.userImageView.setOnClickListener(BlockClickListener.create(this, blockUser));
        holder.userTextView.setText(blockUser.name);
        // A null or empty pName clears the text so a recycled row doesn't keep the previous user's
        // handle; otherwise "@" is prefixed, e.g. pName "abc" shows "@abc".
        if (TextUtils.isEmpty(blockUser.pName)) {
            holder.userCodeTextView.setText("");
        } else {
            holder.userCodeTextView.setText("@" + blockUser.pName);
        }

        // Only isBlock == 1 counts as blocked and gives the orange button, icon_block_u and the
        // un-block label. A value of 0 or any other number gives the gray button, the block icon
        // and the block label.
        boolean isBlock = false;
        if (blockUser.isBlock == 1) {
            isBlock = true;
        }

        holder.blockButton.setBackgroundResource(isBlock ? R.drawable.more_button_orange :
                R.drawable.more_button_gray);
        holder.blockImageView.setImageResource(isBlock ? R.drawable.icon_block_u :
                R.drawable.icon_block);
        holder.blockTextView.setText(getContext().getString(isBlock ? R.string.row_setting_block_un_block : R
                .string.row_setting_block_block));
        holder.blockButton.setOnClickListener(lv);
        // The button carries its row position, so a handler receiving the click can read which row
        // it came from. It is reset on each bind because recycled rows change position.
        holder.blockButton.setTag(position);

        return convertView;
    }

    /**
     * Passes only blockUser.id to the listener and does nothing when the adapter was built with a
     * null listener.
     */
    final void notifyBlockClick(BlockUser blockUser, View view) {
        if (listener != null) {
            listener.onBlock(blockUser.id);
        }
    }

    public interface OnBlockListener {
        void onBlock(long userId);
    }

    /**
     * Caches one row's views. The generated injector fills the fields when the holder is created,
     * so the view passed in must contain every listed id.
     */
    static class ViewHolder {
        @InjectView
        (R.id.layout_main)
        LinearLayout mainLayout;
        @InjectView
        (R.id.user_image_view)
        ScaleImageView userImageView;
        @InjectView
        (R.id.user_text_view)
        TextView userTextView;
        @InjectView
        (R.id.user_code_text_view)
        TextView userCodeTextView;
        @InjectView
        (R.id.block_button)
        LinearLayout blockButton;
        @InjectView
        (R.id.block_image_view)
        ImageView blockImageView;
        @InjectView
        (R.id.block_text_view)
        SingleLineTextView blockTextView;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
