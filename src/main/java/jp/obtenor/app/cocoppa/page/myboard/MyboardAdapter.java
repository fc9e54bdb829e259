/*
 * Fills a list of board posts. Each row is inflated or recycled with a cached view holder, then
 * its texts, avatar, optional material image, like icon and delete button are bound from the post.
 * Any LikeState cached in MyApplication for that post id first overwrites the post's like flag and
 * count. When a listener is given, each tappable child gets a small click class bound to the
 * holder and position, which calls one of the package-private on...Click methods. Those methods
 * pass the holder's own child view and the position to OnMyboardActionListener. userImageListener
 * and hideUserImage are read on each bind, so changing them only affects rows bound afterwards.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obtenor.app.cocoppa.LikeState;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList.Myboard;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

/**
 * Binds board posts into rows. Every click goes to the single onMyboardAction callback, which tells
 * the cases apart by the view it receives.
 */
public class MyboardAdapter extends ArrayAdapter<Myboard> {
    /**
     * When non-null, it is passed as the theme to every avatar builder in getView; when null, the
     * builder gets no theme.
     */
    public CCUserImageView.Theme userImageListener = null;
    /**
     * While true, each bind sets hideableIconView to GONE; nothing in this adapter sets it visible
     * again.
     */
    public boolean hideUserImage = false;
    private final LayoutInflater inflater;
    /**
     * May be null; in that case getView attaches no click listeners to any row.
     */
    private OnMyboardActionListener listener;

    public interface OnMyboardActionListener {
        /**
         * The view is one of the holder's child views, and position is the adapter index that was
         * captured when the row was bound.
         */
        void onMyboardAction(View view, int position);
    }

    public MyboardAdapter(Context context, List<Myboard> objects, OnMyboardActionListener listener) {
        // Resource id 0 is passed because getView inflates item_myboard itself and never uses
        // ArrayAdapter's default row.
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyboardViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored in the tag; later binds can then skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_myboard, null);
            holder = new MyboardViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (MyboardViewHolder) convertView.getTag();
        }
        Myboard item = getItem(position);
        // A cached LikeState overwrites the item's fields in place, so a like changed elsewhere
        // shows here and also persists in the adapter's list.
        LikeState stamp = MyApplication.getMyboardLike(item.id);
        if (stamp != null) {
            item.isGood = stamp.isGood ;
            item.goodCount = stamp.goodCount ;
        }

        holder.commentView.setText(item.comment);
        holder.userNameView.setText(item.userName);
        // Counts are printed in plain decimal without grouping, e.g. 1234 becomes "1234".
        holder.commentCountView.setText(Long.toString(item.commentCount));
        holder.goodCountView.setText(Long.toString(item.goodCount));

        holder.dateView.setText(DateUtil.formatRelativeTime(item.date));

        // Both branches build the same avatar from image, country and user id; only a non-null
        // userImageListener adds withTheme.
        if (userImageListener != null) {
            holder.userImageView.setBuilder(new CCUserImageView.Builder(item.userImage)
                            .withCountry(item.country)
                            .withUserId(item.userId)
                            .withTheme(userImageListener)

            ) ;
        } else {
            holder.userImageView.setBuilder(new CCUserImageView.Builder(item.userImage)
                            .withCountry(item.country)
                            .withUserId(item.userId)

            ) ;
        }

        // The local isGood is true when the post's flag is 0, and that case shows boardgood_off;
        // any other flag value shows boardgood_on.
        boolean isGood = (item.isGood == 0) ;
        holder.goodIconView.setImageResource(isGood ? R.drawable.boardgood_off : R.drawable.boardgood_on);

        // Visibility is set in both branches because a recycled row may carry the state of an
        // earlier post.
        if (!TextUtils.isEmpty(item.materialImage)) {
            holder.materialImageView.setVisibility(View.VISIBLE);
            holder.materialImageView.setBuilder(new CCMaterialImageView.MaterialBuilder(CCMaterialImageView.MaterialType.fromValue(item.materialType), item.materialId, item.materialImage)
                    .setMode(item.kisekaeFlg)) ;
        } else {
            holder.materialImageView.setVisibility(View.GONE);
        }

        // The delete button shows only when the post's userId equals the id stored in UserPrefs.
        holder.deleteButton.setVisibility(UserPrefs.getUserId() == item.userId ? View.VISIBLE : View.GONE);

        if (hideUserImage) {
            holder.hideableIconView.setVisibility(View.GONE);
        }

        // New listener objects are made on every bind, so each one captures this row's current
        // position.
        if (listener != null) {
            holder.rootView.setOnClickListener(RootClickListener.create(this, holder, position));
            holder.userNameView.setOnClickListener(NameClickListener.create(this, holder, position));
            holder.commentCountView.setOnClickListener(CommentCountClickListener.create(this, holder, position));
            holder.goodCountView.setOnClickListener(GoodCountClickListener.create(this, holder, position));
            holder.goodIconView.setOnClickListener(GoodIconClickListener.create(this, holder, position));
            holder.hideableIconView.setOnClickListener(UserImageClickListener.create(this, holder, position));
            holder.kisekaeIconView.setOnClickListener(MaterialImageClickListener.create(this, holder, position));
            holder.deleteButton.setOnClickListener(DeleteClickListener.create(this, holder, position));
        }
        return convertView;
    }

    /**
     * Holds one row's child views, looked up once per inflated row; its fields are the views the
     * on...Click methods pass to the callback.
     */
    static class MyboardViewHolder {
        View rootView;
        TextView userNameView;
        TextView dateView;
        TextView commentView;
        TextView goodCountView;
        TextView commentCountView;
        ImageView goodIconView;
        ImageView hideableIconView;
        ImageView kisekaeIconView;
        ImageView deleteButton;
        CCUserImageView userImageView ;
        CCMaterialImageView materialImageView ;

        public MyboardViewHolder(View convertView) {
            rootView = convertView.findViewById(R.id.root_item);
            userNameView = (TextView) convertView.findViewById(R.id.userName_textView);
            dateView = (TextView) convertView.findViewById(R.id.date_textView);
            commentView = (TextView) convertView.findViewById(R.id.comment_textView);
            goodCountView = (TextView) convertView.findViewById(R.id.good_count_textView);
            commentCountView = (TextView) convertView.findViewById(R.id.comment_count_textView);
            goodIconView = (ImageView) convertView.findViewById(R.id.good_iconView);
            hideableIconView = (ImageView) convertView.findViewById(R.id.hideable_iconView);
            kisekaeIconView = (ImageView) convertView.findViewById(R.id.kisekaeIconView);
            deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
            userImageView = (CCUserImageView) convertView.findViewById(R.id.user_iconView);
            materialImageView = (CCMaterialImageView) convertView.findViewById(R.id.ccMaterialImageView) ;
        }
    }

    /**
     * These methods require a non-null listener, and getView attaches the click classes only when
     * one is set. Each passes the holder's field rather than v.
     */
    final void onRootClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.rootView, p);
    }
    final void onNameClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.userNameView, p);
    }
    final void onCommentCountClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.commentCountView, p);
    }
    final void onGoodCountClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.goodCountView, p);
    }
    final void onGoodIconClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.goodIconView, p);
    }
    final void onUserImageClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.hideableIconView, p);
    }
    final void onMaterialImageClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.kisekaeIconView, p);
    }
    final void onDeleteClick(MyboardViewHolder h, int p, View v) {
        listener.onMyboardAction(h.deleteButton, p);
    }

}
