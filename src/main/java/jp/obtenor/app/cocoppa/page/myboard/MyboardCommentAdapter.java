/*
 * Binds the comments of one board post into rows and routes row actions to an
 * OnCommentActionListener. Each getView call reuses or inflates a row with a cached holder, then
 * sets the name, body, relative date and avatar. It also builds an optional "Re:" line whose user
 * name is a clickable span, shows an optional material image, and decides which buttons appear. A
 * negative user id is shown with a fixed joke-name string instead of a real name. The current user
 * id and the reply color are read once in the constructor, so a later change to the stored user id
 * is not seen by this adapter.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardCommentList.MyboardComment;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class MyboardCommentAdapter extends ArrayAdapter<MyboardComment> {
    // length of the "Re:" prefix, where the clickable reply user name starts
    private static final int clear = "Re:".length() ;

    private final LayoutInflater inflater;
    private final OnCommentActionListener listener;
    /**
     * Read once at construction and compared with each comment's userId to decide whether the
     * delete button shows.
     */
    private long currentUserId;
    /**
     * Resolved once here and applied through the reply span's updateDrawState.
     */
    private int replyColor;
    private Context context ;
    /**
     * When false, the final visibility call in getView hides the reply button on every row.
     */
    private boolean canReply ;

    public interface OnCommentActionListener {
        /**
         * Receives the adapter position, not a comment id.
         */
        void onDeleteComment(int position);
        void onUserClick(long userId);
        void onQuoteComment(String comment);
        /**
         * replyId is the id of the comment being answered, taken from comment.id.
         */
        void onReplyComment(String userName, long userId, long replyId);
    }

    public MyboardCommentAdapter(Context context, ArrayList<MyboardComment> data, OnCommentActionListener listener, boolean canReply) {
        // Resource id 0 is passed because getView inflates item_myboard_comment itself.
        super(context, 0, data);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.currentUserId = UserPrefs.getUserId();
        this.replyColor = context.getResources().getColor(R.color.comment_login_user_text);
        this.context = context ;
        this.canReply = canReply;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyboardComment comment = getItem(position);
        CommentViewHolder holder;

        // A new row looks up every child once and stores them in the tag. replyDefaultColors is
        // captured before any bind can recolor replyView, so it holds the layout's own colors.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_myboard_comment, null);
            holder = new CommentViewHolder();
            holder.userNameView = (TextView) convertView.findViewById(R.id.comment_user_name_textView) ;
            holder.replyView = (TextView) convertView.findViewById(R.id.reply_textView) ;
            holder.replyDefaultColors = holder.replyView.getTextColors() ;
            holder.commentView = (TextView) convertView.findViewById(R.id.comment_body_textView) ;
            holder.dateView = (TextView) convertView.findViewById(R.id.comment_date_textView) ;
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button) ;
            holder.quoteButton = (ImageView) convertView.findViewById(R.id.comment_quote_button) ;
            holder.replyButton = (ImageView) convertView.findViewById(R.id.comment_reply_button ) ;
            holder.userImageView = (CCUserImageView) convertView.findViewById(R.id.user_iconView);
            holder.materialImageView = (CCMaterialImageView) convertView.findViewById(R.id.ccMaterialImageView) ;

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        // A negative userId is shown under the joke-name string; zero and positive ids show the
        // posted userName.
        if (comment.userId < 0) {
            holder.userNameView.setText(context.getString(R.string.user_name_comment_joke));
        } else {
            holder.userNameView.setText(comment.userName);
        }
        holder.commentView.setText(comment.comment);
        holder.dateView.setText(DateUtil.formatRelativeTime(comment.date));

        holder.userImageView.setBuilder(new CCUserImageView.Builder(comment.userImage)
                        .withCountry(comment.country)
                        .withUserId(comment.userId)
        ) ;

        // Hidden first so that every branch below starts from a known state on a recycled row.
        holder.replyView.setVisibility(View.GONE) ;
        // A named reply needs both a non-empty replyUserName and a nonzero replyUserId; this
        // branch wins even for a negative id when a name is present.
        if (!TextUtils.isEmpty(comment.replyUserName) &&  comment.replyUserId != 0) {
            Logger.logError(comment.replyUserId);
            holder.replyView.setVisibility(View.VISIBLE) ;
            // Restores the layout colors, because the joke branch may have recolored this recycled
            // view.
            holder.replyView.setTextColor(holder.replyDefaultColors) ;


            String header = "Re:" + comment.replyUserName ;

            SpannableString spanString = new SpannableString(header);
            // The span covers only the name after "Re:". For replyUserName "abc" the header is
            // "Re:abc" and the span runs from 3 to 6, so tapping "Re:" does nothing.
            spanString.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    // Colors the name with replyColor and removes the default link underline.
                    textPaint.setColor(replyColor);
                    textPaint.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    listener.onUserClick(comment.replyUserId);
                }
            }, clear, clear + comment.replyUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the TextView would not deliver taps to
            // ClickableSpan.onClick.
            holder.replyView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.replyView.setText(spanString);
        } else if (comment.replyUserId < 0) {
            holder.replyView.setVisibility(View.VISIBLE) ;
            holder.replyView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.comment_user_joke_text));
            holder.replyView.setText("Re:" + context.getString(R.string.user_name_comment_joke)) ;

        } else {
            holder.replyView.setVisibility(View.GONE) ;
        }

        // Visibility is set in both branches because rows are recycled across comments.
        if (!TextUtils.isEmpty(comment.materialImage)) {
            holder.materialImageView.setVisibility(View.VISIBLE);
            holder.materialImageView.setBuilder(new CCMaterialImageView.MaterialBuilder(CCMaterialImageView.MaterialType.fromValue(comment.materialType), comment.materialId, comment.materialImage)
                    .setMode(comment.kisekaeFlg)) ;

        } else {
            holder.materialImageView.setVisibility(View.GONE);
        }

        // 自分の投稿だけ削除を出す
        if (comment.userId == currentUserId) {
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            // A new listener on every bind captures this row's position.
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteComment(position);
                }
            });

        } else {
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            // Drops the listener left over from an earlier binding of this recycled row.
            holder.deleteButton.setOnClickListener(null);
        }
        // Only positive user ids make the name open a profile; zero and negative ids get no name
        // listener.
        if (comment.userId > 0) {
            holder.userNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUserClick(comment.userId);
                }
            });
        } else {
            holder.userNameView.setOnClickListener(null);
        }
        // Quote and reply listeners are rebuilt on each bind so they capture this row's comment
        // object.
        holder.quoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onQuoteComment(comment.comment);
            }
        });

        holder.replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReplyComment(comment.userName, comment.userId, comment.id);
            }
        });
        // This last call decides reply visibility: when canReply is false, the button is hidden
        // whatever the ownership branch set.
        holder.replyButton.setVisibility(canReply ? View.VISIBLE : View.GONE);
        // Leaves the row root with no click listener; actions come from its child views.
        convertView.setOnClickListener(null) ;
        return convertView;
    }

    /**
     * Filled once per inflated row in getView and kept in the view's tag.
     */
    private static class CommentViewHolder {
        TextView userNameView;
        TextView commentView;
        TextView dateView;
        ImageView deleteButton;
        ImageView quoteButton;
        ImageView replyButton;
        TextView replyView ;
        /**
         * The replyView's colors as inflated, used to undo the joke-color branch on recycled rows.
         */
        ColorStateList replyDefaultColors ;
        CCMaterialImageView materialImageView;
        CCUserImageView userImageView ;
    }

}
