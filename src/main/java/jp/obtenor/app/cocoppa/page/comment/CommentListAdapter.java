/*
 * Builds the rows of a comment list from Comment objects held in the base ArrayAdapter. Each row
 * shows the author, text, relative time and avatar, plus an optional "Re: name" line whose name is
 * tappable. It also shows reply, translate and delete buttons. Rows are recycled through a
 * ViewHolder that is cached in the row's tag. Every tap is forwarded to a CommentActionListener,
 * which receives user ids, comment text and list positions and decides what to do with them.
 */
package jp.obtenor.app.cocoppa.page.comment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.Comment;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class CommentListAdapter extends ArrayAdapter<Comment> {

	private final LayoutInflater inflater;
	/**
	 * Read once in the constructor; it decides which rows get a delete button, so a change of user
	 * is not seen until a new adapter is built.
	 */
	private long currentUserId;
	/**
	 * Colour applied to the tappable reply name through the span's draw state.
	 */
	private int replyColor;
	private final CommentActionListener listener;
	/**
	 * Offset where the tappable name starts in the reply line; "Re: " gives 4.
	 */
	private static final int replyPrefixLength = "Re: ".length();
	private Context context;

	public CommentListAdapter(Context context, ArrayList<Comment> comments, CommentActionListener listener) {
		super(context, 0, comments);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.context = context;
		this.currentUserId = UserPrefs.getUserId();
		this.replyColor = context.getResources().getColor(R.color.dark_sky);
	}

	public static class ViewHolder {
		@InjectView(R.id.user_name)
		TextView userName;

		@InjectView(R.id.reply_user_name)
		TextView replyUserName;

		@InjectView(R.id.comment)
		TextView comment;

		@InjectView(R.id.date)
		TextView date;

		@InjectView(R.id.translate)
		ImageView translate;

		@InjectView(R.id.reply)
		ImageView reply;

		@InjectView(R.id.delete)
		ImageView delete;

		@InjectView(R.id.icon)
		CCUserImageView ccUserImageView;

		/**
		 * Default text colours of the reply line, captured from the layout so a reused row can
		 * undo the gray set for deleted users.
		 */
		ColorStateList replyUserNameColors;
	}

	/**
	 * Recycled rows keep their old visibility, listeners and colours, so every branch below sets
	 * each of them again rather than relying on layout defaults.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Comment comment = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_comment_row, null);
			holder = new ViewHolder();
			ButterKnife.inject(holder, convertView);
			// Taken right after inflation, before any row data has changed the colour.
			holder.replyUserNameColors = holder.replyUserName.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A negative user id marks a deleted author; the localized placeholder name is shown
		// instead of the stored one.
		if(comment.userId < 0){
			holder.userName.setText(context.getString(R.string.delete_user_name));
		}else {
			holder.userName.setText(comment.userName);
		}
		holder.comment.setText(comment.comment);
		holder.date.setText(DateUtil.formatRelativeTime(comment.date));
		holder.ccUserImageView.setBuilder(new CCUserImageView.Builder(comment.userImage).withCountry(comment.country)
				.withUserId(comment.userId));

		// Hidden first so a recycled row never keeps another comment's reply line.
		holder.replyUserName.setVisibility(View.GONE);
		if (comment.reply != null) {
			// A positive reply user id gets a clickable name; zero or a negative id takes the
			// deleted-user branch, which uses a fixed gray and no link.
			if (comment.reply.userId > 0) {
				Logger.logError(comment.reply.userId);
				holder.replyUserName.setVisibility(View.VISIBLE);
				holder.replyUserName.setTextColor(holder.replyUserNameColors);
				String replyText = "Re: " + comment.reply.userName;
				SpannableString spannableString = new SpannableString(replyText);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {// override updateDrawState
						ds.setColor(replyColor);
						ds.setUnderlineText(false); // set to false to remove underline
					}

					@Override
					public void onClick(View widget) {
						listener.onUserClicked(comment.reply.userId);
					}
				};

				// The span covers only the name. For example, a name "Ann" gives "Re: Ann", and
				// the span runs from index 4 to 7, so "Re: " itself does not react to taps.
				spannableString.setSpan(clickableSpan, replyPrefixLength,
						replyPrefixLength + comment.reply.userName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Without LinkMovementMethod, ClickableSpan never receives the touch, so the name
				// would not be tappable.
				holder.replyUserName.setMovementMethod(LinkMovementMethod.getInstance());
				holder.replyUserName.setText(spannableString);
			} else {
				holder.replyUserName.setVisibility(View.VISIBLE);
				holder.replyUserName.setTextColor(MyApplication.getContext().getResources().getColor(R.color.black_5a));
				holder.replyUserName.setText("Re: " + context.getString(R.string.delete_user_name));
			}
		}else{
			holder.replyUserName.setVisibility(View.GONE);
		}

		// Only the signed-in user's own comments get a delete button. The reply button is shown in
		// both cases.
		if (comment.userId == currentUserId) {
			holder.reply.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the adapter position, not the comment, so the receiver must look the
					// comment up in the same list.
					listener.onDeleteClicked(position);
				}
			});
		} else {
			holder.reply.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.GONE);
			// Clears the listener a recycled row may still carry from one of the user's own
			// comments.
			holder.delete.setOnClickListener(null);
		}

		// Deleted authors (id zero or below) get no profile link; the null listener removes any
		// link left on a recycled row.
		if(comment.userId > 0) {
			holder.userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onUserClicked(comment.userId);
				}
			});
		} else {
			holder.userName.setOnClickListener(null);
		}

		holder.translate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTranslateClicked(comment.comment);
			}
		});

		holder.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onReplyClicked(comment.userName, comment.id);
			}
		});

		// Removes any row-level click listener so only the inner buttons and name respond.
		convertView.setOnClickListener(null);

		return convertView;
	}

	/**
	 * Callbacks the owning screen implements. Indexes and ids are passed through exactly as the
	 * rows hold them.
	 */
	public interface CommentActionListener {
		void onDeleteClicked(int index);

		void onUserClicked(long userId);

		void onTranslateClicked(String comment);

		void onReplyClicked(String name, long replyId);
	}
}
