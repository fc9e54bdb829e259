/*
 * Binds a list of RequestSearch items to CCBoardView rows and turns taps on each row's controls
 * into OnItemActionListener calls. getView reuses a row's ViewHolder through the view tag, applies
 * a BoardBuilder for the item, then adjusts the row by board type: COMMENT hides the counts and
 * the like button, while REQUEST wires the board tap and sets the row text. The per-control
 * listener classes capture holder and position and call back into the on...Click methods, which
 * report the matching control view and that position.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList.RequestSearch;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardTask.RequestBoardType;
import jp.obtenor.app.cocoppa.widget.CCBoardView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class RequestBoardAdapter extends ArrayAdapter<RequestSearch> {
	/**
	 * Read on every getView, so a new theme shows on rows as they are rebound.
	 */
	public CCUserImageView.Theme imageTheme = null;
	private final RequestBoardType requestType;
	/**
	 * Assigned only in the constructor; when null, getView attaches no click listeners, so the
	 * on...Click methods are never reached.
	 */
	private OnItemActionListener listener;

	public RequestBoardAdapter(Context context, List<RequestSearch> requests, RequestBoardType requestType, OnItemActionListener listener) {
		super(context, 0, requests);
		this.requestType = requestType;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RequestSearch item = null;
		ViewHolder holder = null;
		// A null convertView means a new row: create the board view and keep its holder in the
		// tag; otherwise reuse the holder saved there.
		if (convertView == null) {
			CCBoardView result = new CCBoardView(getContext());
			holder = new ViewHolder(result);
			result.setTag(holder);
			convertView = result;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		item = getItem(position);
		CCBoardView.BoardBuilder b = new CCBoardView.BoardBuilder(item, imageTheme);
		holder.boardView.setBuilder(b);

		if (requestType.equals(RequestBoardType.COMMENT)) {
			holder.boardView.textCommentCount.setVisibility(View.GONE);
			holder.boardView.textLikeCount.setVisibility(View.GONE);
			holder.boardView.like.setVisibility(View.GONE);
		} else if (requestType.equals(RequestBoardType.REQUEST)) {
			if (listener != null) {
				holder.boardView.board.setOnClickListener(BoardClickListener.create(this, holder, position));
			}
			holder.boardView.text.setText(RequestSearchList.createText(getContext(), item));
		}
		// Listeners are replaced on every bind, so a recycled row reports its current position
		// rather than the one it showed before.
		if (listener != null) {
			holder.boardView.delete.setOnClickListener(DeleteClickListener.create(this, holder, position));
			holder.boardView.like.setOnClickListener(LikeClickListener.create(this, holder, position));
			holder.boardView.comment.setOnClickListener(CommentClickListener.create(this, holder, position));
			holder.boardView.textCommentCount.setOnClickListener(CommentCountClickListener.create(this, holder, position));
		}

		return convertView;
	}

	final void onBoardClick(ViewHolder holder, int position, View view) {
		listener.onItemAction(holder.boardView.board, position);
	}

	final void onDeleteClick(ViewHolder holder, int position, View view) {
		listener.onItemAction(holder.boardView.delete, position);
	}

	final void onLikeClick(ViewHolder holder, int position, View view) {
		listener.onItemAction(holder.boardView.like, position);
	}

	final void onCommentClick(ViewHolder holder, int position, View view) {
		listener.onItemAction(holder.boardView.comment, position);
	}

	final void onCommentCountClick(ViewHolder holder, int position, View view) {
		listener.onItemAction(holder.boardView.textCommentCount, position);
	}

	static class ViewHolder {
		CCBoardView boardView;

		public ViewHolder(CCBoardView boardView) {
			this.boardView = boardView;
		}
	}

	public interface OnItemActionListener {
		void onItemAction(View target, int position);
	}

}
