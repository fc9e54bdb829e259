/*
 * Drives a comment screen for one target, identified by a type string and an id. It loads comments
 * a page at a time, posts new comments and replies, deletes the user's own comments, and opens
 * translation and user profiles. Every network result comes back through postSuccessExecute, which
 * tells requests apart by their worker name. Posting a comment triggers a fetch of the user's
 * latest comment, which is then appended to the list. Reply mode stores a "Re: name " prefix at
 * the start of the input. afterTextChanged leaves reply mode as soon as that prefix is damaged,
 * and the input length limit is widened while a reply is in progress.
 */
package jp.obtenor.app.cocoppa.page.comment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.Comment;
import jp.obtenor.app.cocoppa.network.gsonmodel.CommentSearch;
import jp.obtenor.app.cocoppa.network.request.ShortCommentTask;
import jp.obtenor.app.cocoppa.page.TranslateHelper;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

public class CommentListFragment extends BaseNavigationFragment implements TextWatcher, View.OnClickListener,
		View.OnKeyListener, BaseNavigationFragment.ReloadListener, ApiCallback,
		CommentListAdapter.CommentActionListener {

	/**
	 * Plain comment screen; replyId -1 and an empty name mean no reply mode.
	 */
	public static CommentListFragment newInstance(String targetType, long targetId, Boolean focus) {
		return createInstance(targetType, targetId, "", -1, focus);
	}

	/**
	 * Always focuses the input, because the screen opens straight into a reply.
	 */
	public static CommentListFragment newReplyInstance(String targetType, long targetId, String replyName, long replyId) {
		return createInstance(targetType, targetId, replyName, replyId, true);
	}

	/**
	 * The argument keys written here must match the reads in onActivityCreated. The page view is
	 * tracked as soon as an instance is built, even if it is never shown.
	 */
	private static CommentListFragment createInstance(String targetType, long targetId, String replyName, long replyId, Boolean focus) {
		Bundle args = new Bundle();
		args.putString("__args_target_type__", targetType);
		args.putLong("__args_target_id__", targetId);
		args.putString("__args_target_reply_name__", replyName);
		args.putLong("__args_target_reply_id__", replyId);
		args.putBoolean("__args_set_focus__", focus);
		CommentListFragment fragment = new CommentListFragment();
		fragment.setArguments(args);
		AppPrefs.trackPageView("pv_" + targetType + "_detail_comment");
		return fragment;
	}

	/**
	 * Until onActivityCreated reads the arguments, the sentinel -100 from that read means "no
	 * target".
	 */
	private long targetId;
	private String targetType;
	/**
	 * Id of the comment being replied to; -1 means a plain post.
	 */
	private long replyId;
	private String replyPrefix;
	/**
	 * Prefix length plus one for the following space. For "Re: Ann" it is 8; it is 0 outside reply
	 * mode.
	 */
	private int replyPrefixLength;
	private EditText inputView;
	private RelativeLayout sendContainer;
	private ImageView sendButton;
	private ListView listView;
	private LinearLayout headerView;
	private CommentListAdapter adapter;
	private int totalCount;
	/**
	 * Last page number the server returned; it stays 0 until the first search response arrives.
	 */
	private int page;
	private ArrayList<Comment> comments;
	private LinearLayout emptyView;
	private View rootView;
	private Boolean isReplying;
	private LinearLayout loadMoreView;
	private TextView loadMoreText;
	/**
	 * Cached after the first successful fetch, so later taps reuse it without another request.
	 */
	private String shortCommentText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleDialogApis.add("Comment/Create");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_comment_list, null);
		ButterKnife.inject(this, rootView);

		listView = (ListView) rootView.findViewById(R.id.list);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		headerView = (LinearLayout) inflater.inflate(R.layout.header_comment_list, null);
		loadMoreView = (LinearLayout) headerView.findViewById(R.id.load_more_btn);
		loadMoreText = (TextView) headerView.findViewById(R.id.load_more_text);

		listView.addHeaderView(headerView);

		View footer = new View(getActivity());
		// A blank 120dp footer that cannot be selected, leaving empty space after the last
		// comment.
		footer.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, NumberUtil.dpToPx(120.0F)));
		listView.addFooterView(footer, null, false);

		sendButton = (ImageView) rootView.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		sendContainer = (RelativeLayout) rootView.findViewById(R.id.send_container);
		sendContainer.setOnClickListener(this);

		inputView = (EditText) rootView.findViewById(R.id.edt_comment);
		inputView.addTextChangedListener(this);
		inputView.setOnKeyListener(this);
		emptyView = (LinearLayout) rootView.findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		InputFilter[] filterArray = new InputFilter[1];
		// Plain comments are capped at 140 characters; reply mode raises the cap by the prefix
		// length.
		filterArray[0] = new InputFilter.LengthFilter(140);
		inputView.setFilters(filterArray);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpActionBar(getString(R.string.comment), true);
		// When the view is rebuilt while this instance still holds its adapter, the loaded
		// comments are reattached instead of being fetched again.
		if (adapter != null) {
			listView.setAdapter(adapter);
			updateLoadMore();
		} else {
			Bundle args = getArguments();
			if (args != null) {
				targetType = args.getString("__args_target_type__");
				targetId = args.getLong("__args_target_id__", -100L);
				replyId = args.getLong("__args_target_reply_id__", -1);
				String replyName = args.getString("__args_target_reply_name__");
				Boolean setFocus = args.getBoolean("__args_set_focus__");

				if (targetType != null && targetId != -100L) {
					// Must be a non-null string before any text change, because afterTextChanged
					// uses its length for the background span.
					replyPrefix = "";
					// Reply mode needs both a real id and a non-empty name; otherwise the screen
					// opens as a plain comment input.
					if (replyId != -1 && !TextUtils.isEmpty(replyName)) {
						startReply(replyName, replyId);
					} else {
						resetReplyFilter();
						isReplying = false;
						if (setFocus) {
							focusInput();
						}
					}
					loadComments();
				}
			}
		}
	}

	private void focusInput() {
		inputView.requestFocus();
	}

	private void loadComments() {
		// Sends the current page value, so the first request carries 0 and a load-more click
		// carries the next page number.
		SearchCommentTask task = new SearchCommentTask(getActivity(), true,
				"Comment/Search", targetType, targetId, page, this);
		task.excute();
	}

	private void loadMyComments() {
		// Asks for a single comment (page 1, size 1) of the user's own, without the loading
		// indicator; the result is appended at the end of the list.
		SearchCommentTask task = new SearchCommentTask(getActivity(), false,
				"Comment/Search/mine", targetType, targetId, 1, 1, this);
		task.excute();
	}

	@Override
	public void postSuccessExecute(String result, String worker) {
		// Drops results that arrive after the fragment has been detached, since the views and
		// activity would be gone.
		if(!isAdded()) return;
		if (TextUtils.equals(worker, "Comment/Search")) {
			String json = JsonUtil.getResult(result);
			CommentSearch data = new Gson().fromJson(json, CommentSearch.class);
			totalCount = data.count;
			page = data.page;
			if (data.list.size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			updateLoadMore();

			// The page is reversed before display, so the first element the server returned ends
			// up nearest the bottom.
			Collections.reverse(data.list);

			// The first page replaces the list and scrolls to the last row. Later pages are
			// inserted above the rows already shown.
			if (page == 1) {
				comments = data.list;
				adapter = new CommentListAdapter(getActivity(), comments, this);
				listView.setAdapter(adapter);
				listView.setSelection(listView.getCount());
			} else {
				comments.addAll(0, data.list);
				// Child 1 is the first comment below the header, which is visible because load
				// more lives in the header. Its top offset is saved before the insert.
				View firstChild = listView.getChildAt(1);
				int top = (firstChild == null) ? 0 : firstChild.getTop();
				adapter.notifyDataSetChanged();
				// Keeps the same comment on screen after the insert. For example, 20 new rows plus
				// 1 for the header gives position 21, placed at the saved offset.
				listView.setSelectionFromTop(data.list.size() + 1, top);
			}
		} else if (TextUtils.equals(worker, "Comment/Search/mine")) {
			String json = JsonUtil.getResult(result);
			CommentSearch data = new Gson().fromJson(json, CommentSearch.class);
			// A post may finish before any search has built the list, so an empty list and adapter
			// are created here.
			if (comments == null) {
				comments = new ArrayList<Comment>();
				adapter = new CommentListAdapter(getActivity(), comments, this);
				listView.setAdapter(adapter);
			}
			comments.addAll(data.list);
			if (comments.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			adapter.notifyDataSetChanged();
		} else if (TextUtils.equals(worker, "Comment/Create")) {
			// A successful post refreshes only the newest own comment instead of reloading every
			// page.
			loadMyComments();
		}
	}

	private void updateLoadMore() {
		// Pages hold 20 comments. For example, with a total of 45 on page 1, 25 remain and the
		// button shows; on page 3 nothing remains and it hides.
		if (totalCount > page * 20) {
			int leftCount = totalCount - page * 20;
			loadMoreText.setText(getString(R.string.load_more_comment, leftCount));
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page number advances before the request, and postSuccessExecute then
					// overwrites it with the page the server echoes back.
					page++;
					loadComments();
				}
			});
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		String comment = inputView.getText().toString();
		switch (v.getId()) {
		// btn_send opens translation of the typed text. Posting is done through send_container
		// instead.
		case R.id.btn_send:
			if (!TextUtils.isEmpty(comment)) {
				if (isReplying) {
					// In reply mode the "Re: name " prefix is removed first. For example, "Re: Ann
					// hi" becomes "hi".
					onTranslateClicked(comment.startsWith(replyPrefix + " ")
							? comment.substring(replyPrefix.length() + 1) : comment);
				} else {
					onTranslateClicked(comment);
				}
			}
			break;

		case R.id.send_container:
			if (!TextUtils.isEmpty(comment)) {
				PostCommentTask task;
				if (isReplying) {
					Logger.logError(replyPrefix);
					if (comment.startsWith(replyPrefix + " ")) {
						comment = comment.substring(replyPrefix.length() + 1);
					}
					Logger.logError(replyPrefix);
					// The task captures replyId and the stripped text before the input is cleared
					// below.
					task = new PostCommentTask(getActivity(), true, "Comment/Create",
							targetType, targetId, replyId, comment, this);
				} else {
					task = new PostCommentTask(getActivity(), true, "Comment/Create",
							targetType, targetId, comment, this);

				}
				// Clearing the input also runs afterTextChanged, which ends reply mode because the
				// empty text is shorter than the prefix.
				inputView.setText("");
				MyApplication.hideKeyboard(v);
				task.excute();
			}
			break;
		}
	}

	@Override
	public void onUserClicked(long userId) {
		nextFragment(UserDetailFragment.newInstance(userId));
	}

	@Override
	public void onTranslateClicked(String comment) {

		TranslateHelper.translate(getActivity(), comment);
	}

	/**
	 * Clearing an active reply first runs afterTextChanged, which leaves reply mode, so the new
	 * prefix does not stack on top of the old one.
	 */
	@Override
	public void onReplyClicked(String replyName, long replyId) {

		if (isReplying) {
			inputView.setText("");
		}
		startReply(replyName, replyId);

	}

	private void startReply(String replyName, long replyId) {
		isReplying = true;
		replyPrefix = "Re: " + replyName;
		// The extra 1 counts the space that startReply inserts after the prefix.
		replyPrefixLength = replyPrefix.length() + 1;
		// The filter is widened before setText, because the length filter also applies to setText
		// and would otherwise cut off the combined text.
		applyReplyLengthFilter(replyPrefix);

		// Whatever was already typed is kept after the prefix. afterTextChanged accepts the result
		// because isReplying and replyPrefix are already set.
		inputView.setText(replyPrefix + " " + inputView.getText().toString());
		this.replyId = replyId;

		int pos = inputView.length();
		// Puts the cursor after the prefix and any kept text.
		Selection.setSelection(inputView.getText(), pos);

		focusInput();
	}

	private void applyReplyLengthFilter(String replyPrefix) {
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(replyPrefix.length() + 140);
		inputView.setFilters(filterArray);
	}

	private void resetReplyFilter() {
		replyPrefixLength = 0;
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(140);
		inputView.setFilters(filterArray);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Called on every edit, including the setText calls this class makes itself.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		int length = s.length();
		String comment = s.toString();
		// Leaves reply mode when the text is shorter than the prefix plus its space, or does not
		// start with the prefix. For example, deleting one character from "Re: Ann " gives length
		// 7, which is below 8. The setText inside this branch runs this method again, this time
		// outside reply mode.
		if (isReplying && (length < replyPrefixLength || !comment.contains(replyPrefix) || comment
				.indexOf(replyPrefix) != 0)) {
			isReplying = false;
			replyPrefix = "";
			replyPrefixLength = 0;
			resetReplyFilter();
			inputView.setText("");
			length = 0;

		}

		if (isReplying) {
			Logger.logError(length);
			// Only the body after the prefix counts toward showing the send control. For example,
			// "Re: Ann " gives 0, so the control stays hidden.
			length -= replyPrefixLength;
			Logger.logError(length);
			sendContainer.setVisibility(length != 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			sendContainer.setVisibility(length != 0 ? View.VISIBLE : View.INVISIBLE);
		}
		Logger.logError(length);
		// Shades the prefix with a light gray background. Outside reply mode the prefix is empty,
		// so the span has no length.
		s.setSpan(new BackgroundColorSpan(0xFFF6F6F6), 0, replyPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The comment at the index is taken when OK is tapped, and that comment is removed after a
	 * successful delete.
	 */
	@Override
	public void onDeleteClicked(final int index) {
		ConfirmDialogFragment listener = new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {

			@Override
			public void onClickRightButton() {
				// Read when OK is tapped, and the removal below is by object, so the delete still
				// matches the same comment even if the list shifts while the request runs.
				final Comment c = comments.get(index);
				DeleteCommentTask deleteTask = new DeleteCommentTask(getActivity(), true,
						"Comment/Delete", targetType, targetId, c.id, new ApiCallback() {

					@Override
					public void postSuccessExecute(String result, String worker) {
						comments.remove(c);
						if (comments.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();

					}

					@Override
					public void postFailedExcute(String result, String worker, int error) {
						if(!isAdded()) return;
						if (error == ApiTask.ERROR_CONNECT_API) {
							showConnectErrorDialog();
						}
					}
				});
				deleteTask.excute();
			}

			@Override
			public void onClickLeftButton() {
			}
		});
		// The right button is OK; the left button, labeled cancel, does nothing.
		showDoubleButtonDialog(getString(R.string.delete_confirm), getString(R.string.delete_confirm_description), getString(R.string.cancel),
				"OK", listener);
	}

	@OnClick(R.id.btn_foot_short_comment)
	void getShortComment() {
		// An empty or missing cached text triggers a fetch; the dialog then opens from the success
		// callback.
		if(!TextUtils.isEmpty(shortCommentText)) {
			ViewHelpers.showShortCommentDialog(getActivity(), shortCommentText, inputView, "comment");
		}else {
			ShortCommentTask shortCommentTask = new ShortCommentTask(getActivity(), new ApiCallback() {

				@Override
				public void postSuccessExecute(String result, String worker) {
					if(!isAdded()) return;
					shortCommentText = result;
					ViewHelpers.showShortCommentDialog(getActivity(), shortCommentText, inputView, "comment");
				}

				@Override
				public void postFailedExcute(String result, String worker, int error) {

				}
			}, "myboard_comment");

			shortCommentTask.excute();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Enter on key down hides the keyboard and consumes the event, so no line break is
		// inserted.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				MyApplication.hideKeyboard(v);
				consumed = true;
				break;

			default:
				break;
			}

		}
		return consumed;
	}

	@Override
	public void onStop() {
		super.onStop();
		MyApplication.hideKeyboard(rootView);
	}

	@Override
	public void onReloadBtnClick(String name) {
		if (name.equals("Comment/Search")) {
			loadComments();
		} else if (name.equals("Comment/Search/mine")) {
			loadMyComments();
		}
	}
}
