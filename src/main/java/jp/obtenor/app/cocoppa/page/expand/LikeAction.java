/*
 * Drives a like toggle on a view. A tap disables the view and sends a create or delete request,
 * chosen by the current state. On success, the stored state flips, the icon and typeface are
 * refreshed, a toast is shown and the callback's onSuccess runs. On failure, the view is
 * re-enabled and onFailed runs. The state lives only in mIsLiked, seeded from the constructor.
 */
package jp.obtenor.app.cocoppa.page.expand;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.widget.CustomToast;
import jp.obtenor.app.cocoppa.widget.CustomToast.ToastType;

/**
 * 拡大画像のいいねボタンを処理する
 * 
 */
public class LikeAction implements OnClickListener {
	private String mTargetType;
	private long mTargetId;
	/**
	 * Changed only on success, so after a failed request the next tap repeats the same action.
	 */
	private boolean mIsLiked;
	private LikeActionCallback mCallback;
	private Context mContext;

	public interface LikeActionCallback {
		void onSuccess(boolean isLiked);

		void onFailed();
	}

	public static LikeAction init(View v, String targetType, long targetId, boolean isLiked, LikeActionCallback callback) {
		return new LikeAction(v, targetType, targetId, isLiked, callback);
	}

	private LikeAction(View v, String targetType, long targetId, boolean isLiked, LikeActionCallback callback) {
		mContext = v.getContext();
		mTargetType = targetType;
		mTargetId = targetId;
		mIsLiked = isLiked;
		mCallback = callback;
		init(v);
	}

	/**
	 * The first refresh shows no toast and also enables the view.
	 */
	private void init(View v) {
		v.setOnClickListener(this);
		changeLikeBtn(v, false);
	}

	@Override
	public void onClick(View v) {
		// Stays disabled until the request ends, so repeated taps cannot send overlapping
		// requests.
		setViewEnabled(v, false);
		if (mIsLiked) {
			doDisLike(v);
		} else {
			doLike(v);
		}
	}

	/**
	 * いいね操作 Task
	 */
	private void doLike(final View v) {
		new LikeCreateTask(mContext, "Like/Create", mTargetType, mTargetId, new ApiTask.ApiCallback() {
			@Override
			public void postSuccessExecute(String url, String response) {
				mIsLiked = true;
				changeLikeBtn(v, true);
				getCallback().onSuccess(mIsLiked);
			}

			@Override
			public void postFailedExcute(String url, String response, int errorCode) {
				setViewEnabled(v, true);
				getCallback().onFailed();
			}
		}).excute();
	}

	/**
	 * いいね解除 Task
	 */
	private void doDisLike(final View v) {
		ArrayList<NameValue> params = new ArrayList<>();
		// The delete request sends the target type as the parameter name and the id as its value,
		// while the create task takes them as separate arguments.
		params.add(new NameValue(mTargetType, mTargetId));
		new LikeDeleteTask(mContext, "Like/Delete", params, new ApiTask.ApiCallback() {
			@Override
			public void postSuccessExecute(String url, String response) {
				mIsLiked = false;
				changeLikeBtn(v, true);
				getCallback().onSuccess(mIsLiked);
			}

			@Override
			public void postFailedExcute(String url, String response, int errorCode) {
				setViewEnabled(v, true);
				getCallback().onFailed();
			}
		}).excute();
	}

	/**
	 * A null callback is swapped for a no-op, so the request handlers need no null checks.
	 */
	private LikeActionCallback getCallback() {
		return mCallback != null ? mCallback : new LikeActionCallback() {
			@Override
			public void onSuccess(boolean isLiked) {
			}

			@Override
			public void onFailed() {
			}
		};
	}

	/**
	 * いいねボタンを操作します
	 * 
	 * @param v
	 * @param showToast
	 */
	private void changeLikeBtn(View v, boolean showToast) {
		int imgRes;
		int typesRes;
		ToastType like;
		if (mIsLiked) {
			like = ToastType.LIKE_ON;
			imgRes = R.drawable.like_ic;
			typesRes = Typeface.BOLD;
		} else {
			like = ToastType.LIKE_OFF;
			imgRes = R.drawable.notlike_ic;
			typesRes = Typeface.NORMAL;
		}
		if (v != null) {
			setViewEnabled(v, true);
			if (v instanceof TextView) {
				TextView txtView = (TextView) v;
				txtView.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
				txtView.setTypeface(null, typesRes);
			}
		}
		if (showToast) {
			CustomToast.show(like);
		}

	}

	private void setViewEnabled(View v, boolean enable) {
		if (v != null) {
			v.setEnabled(enable);
		}
	}
}
