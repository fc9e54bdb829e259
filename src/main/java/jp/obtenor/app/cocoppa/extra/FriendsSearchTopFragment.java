/*
 * Friend-finding screen offering a keyword user search, invites by SMS or mail, a
 * recommended-creator list and friend lists from Facebook or Twitter. Every path that shows
 * results moves to another fragment through nextFragment. For Facebook, a stored token is needed
 * first; then the active Session must be open and hold the "user_friends" permission. When it is
 * not, the session is opened or the permission requested, and SessionCallback later moves to the
 * friend list once the permission appears. Request code 200 links openForRead to onActivityResult,
 * which passes the result back into the session.
 */
package jp.obtenor.app.cocoppa.extra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.search.HotUserFragment;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class FriendsSearchTopFragment extends BaseNavigationFragment implements View.OnClickListener {

	@InjectView(R.id.input_search_word_editText)
	ClearableEditText mSearchEditText;

	/**
	 * One instance is added to the session in onStart, removed in onStop and given to openForRead.
	 */
	private Session.StatusCallback sessionCallback = new SessionCallback();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.friends_search_find_friend), true);

		View v = inflater.inflate(R.layout.fragment_diary_top_search_user, container, false);
		ButterKnife.inject(this, v);

		v.findViewById(R.id.button_search).setOnClickListener(this);
		v.findViewById(R.id.linear_top_recommend_creator).setOnClickListener(this);
		v.findViewById(R.id.button_tab_invite_mail).setOnClickListener(this);
		v.findViewById(R.id.button_tab_invite_message).setOnClickListener(this);
		v.findViewById(R.id.button_facebook).setOnClickListener(this);
		v.findViewById(R.id.button_twitter).setOnClickListener(this);

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard search action or on any key-up event, and always returns
				// true, so every editor action is consumed here.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
					// キーボードを隠す
					MyApplication.hideKeyboard(mSearchEditText);
					// Empty input shows an attention dialog instead of searching.
					if (TextUtils.isEmpty(mSearchEditText.getText())) {
						MessageDialogFragment dialogFragment = new MessageDialogFragment(null);
						showSingleButtonDialog(getString(R.string.general_attention), getString(R.string.setting_friends_error3), "OK", dialogFragment);
					} else {
						UserSearchFragment fragment = UserSearchFragment.newInstanceForTastes(mSearchEditText.getText(), null, "keyword");
						nextFragment(fragment);
					}
				}
				return true;
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_tab_invite_message) {
			// The SMS app opens with no recipient and the invite text prefilled.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			smsIntent.putExtra("sms_body", getString(R.string.friends_tab2_invite_friend4));
			startActivity(smsIntent);

		} else if (id == R.id.button_tab_invite_mail) {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			String message = getString(R.string.friends_find_email_body);
			String mailBody = "";
			try {
				// Same encoding as the contact form: '+' from URLEncoder becomes %20 so spaces
				// survive in the mailto body.
				mailBody = URLEncoder.encode(message, "UTF-8").replaceAll("\\+", "\\%20");
			} catch (UnsupportedEncodingException e) {
			}
			// No recipient is given; the body goes both into the URI and into EXTRA_TEXT.
			intent.setData(Uri.parse("mailto:" + "?body=" + mailBody));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.friends_find_email_subject));
			intent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(intent);

		} else if (id == R.id.button_facebook) {
			if (TextUtils.isEmpty(SnsLoginPrefs.getFacebookToken())) {
				MessageDialogFragment dialogFragment = new MessageDialogFragment(null);
				showSingleButtonDialog(getString(R.string.general_attention), getString(R.string.setting_friends_error_fb), "OK", dialogFragment);
			} else {
				// When this returns false, login or permission is still pending and navigation is
				// left to SessionCallback.
				if (checkFacebookSession()) {
					UserSearchFragment fragment = UserSearchFragment.newInstanceForAccount("facebook", "friend");
					nextFragment(fragment);
				}
			}

		} else if (id == R.id.button_twitter) {
			// Twitter needs only a stored token; there is no session step.
			if (TextUtils.isEmpty(SnsLoginPrefs.getTwitterToken())) {
				MessageDialogFragment dialogFragment = new MessageDialogFragment(null);
				showSingleButtonDialog(getString(R.string.general_attention), getString(R.string.setting_friends_error_tw), "OK", dialogFragment);
			} else {
				UserSearchFragment fragment = UserSearchFragment.newInstanceForAccount("twitter", "friend");
				nextFragment(fragment);
			}

		} else if (id == R.id.linear_top_recommend_creator) {
			HotUserFragment fragment = HotUserFragment.newInstance("creator", "pickup");
			nextFragment(fragment);

		} else if (id == R.id.button_search) {
			if (TextUtils.isEmpty(mSearchEditText.getText())) {
				MessageDialogFragment dialogFragment = new MessageDialogFragment(null);
				showSingleButtonDialog(getString(R.string.general_attention), getString(R.string.setting_friends_error3), "OK", dialogFragment);
			} else {
				UserSearchFragment fragment = UserSearchFragment.newInstanceForTastes(mSearchEditText.getText(), null, "keyword");
				nextFragment(fragment);

			}
		}
	}

	/**
	 * Returns true only for an open session holding "user_friends"; a closed one is opened for
	 * reading with code 200, and an open one without the permission has it requested.
	 */
	private boolean checkFacebookSession() {
		Session session = Session.getActiveSession();
		if (session == null) {
			Logger.logError("session is null");
			session = new Session(getActivity());
		}
		Session.setActiveSession(session);

		if (!session.isOpened()) {
			Logger.logError("session is not opend");
			session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback).setRequestCode(200));
			return false;
		} else if (!hasFriendsPermission(session)) {
			Logger.logError("dont has permission");
			session.requestNewReadPermissions(new Session.NewPermissionsRequest(getActivity(), Arrays.asList("user_friends")));
			return false;
		} else {
			Logger.logError("OK");
			return true;
		}
	}

	/**
	 * Each start installs a new Session as the active one and attaches the callback to it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Session session = new Session(getActivity());
		Session.setActiveSession(session);
		session.addCallback(this.sessionCallback);
	}

	/**
	 * Detaches the callback from whatever session is active at the time of stopping.
	 */
	@Override
	public void onStop() {

		super.onStop();
		Session session = Session.getActiveSession();
		session.removeCallback(this.sessionCallback);
	}

	private boolean hasFriendsPermission(Session session) {
		// A null session counts as lacking the permission.
		return session != null && session.getPermissions().contains("user_friends");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook Login
		if (requestCode == 200) {
			// The session must receive the login result to finish opening and then call its
			// callbacks.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	private class SessionCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState _state, Exception exception) {
			Logger.logError(session, _state, exception);
			// A session with the permission goes straight to the Facebook friend list.
			if (hasFriendsPermission(session)) {
				Logger.logError("session has permission");
				UserSearchFragment fragment = UserSearchFragment.newInstanceForAccount("facebook", "friend");
				nextFragment(fragment);
			} else {
				// A null exception also passes this test; only an OPENED session then gets the
				// permission request, while cancellation and authorization errors are logged.
				if (!(exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
					if (_state == SessionState.OPENED) {
						session.requestNewReadPermissions(new Session.NewPermissionsRequest(getActivity(), Arrays.asList("user_friends")));
					}
				} else {
					Logger.logWarning("error occured:" + exception.getMessage());
				}
			}
		}
	}
}
