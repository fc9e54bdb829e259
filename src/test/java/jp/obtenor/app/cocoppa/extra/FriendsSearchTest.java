/*
 * Exercises the member search screens against the test server. Members are seeded and a searcher
 * signed in through BrowseTestSupport, the top search fragment is shown in a BaseActivity, and
 * each test clicks through to a result or creator list, then waits for the asynchronous load to
 * fill it. The follow is checked twice: once on the row's flag and once in the searcher's follow
 * list read back from the API. The rows helper unwraps the adapter the pull-to-refresh list wraps
 * around the real one.
 */
package jp.obtenor.app.cocoppa.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.search.HotUserFragment;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FriendsSearchTest extends BrowseTestSupport {

	/** An empty word is refused; a word finds the members named so; one is followed and opened. */
	@Test
	public void findsMembersByNameFollowsOneAndOpensIt() throws Exception {
		// Three names are seeded so that "sakura" matches two of them and "tom" shows that a
		// non-match is left out.
		long blue = member("sakurablue");
		member("sakurapink");
		member("tom");
		signIn("searcher");

		BaseActivity host = show(new FriendsSearchTopFragment());
		Fragment top = current(host);
		top.getView().findViewById(R.id.button_search).performClick();
		ShadowLooper.idleMainLooper();
		// The refusal is a dialog fragment registered under the "dialog" tag, and its message
		// argument must be the empty-word error string.
		DialogFragment refused = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
		assertNotNull("an empty word is refused", refused);
		assertEquals(host.getString(R.string.setting_friends_error3), refused.getArguments().getString("key_message"));
		// Dismissing and idling clears the dialog before the next click on the search button.
		refused.dismiss();
		ShadowLooper.idleMainLooper();

		((ClearableEditText) top.getView().findViewById(R.id.search_edit_text)).setText("sakura");
		top.getView().findViewById(R.id.button_search).performClick();
		final Fragment found = current(host);
		assertTrue(found instanceof UserSearchFragment);
		final ListView list = ((PullToRefreshListView) found.getView().findViewById(R.id.packageList)).getRefreshableView();
		// Loading runs off the main thread, so the test polls until exactly the two matching
		// members are listed.
		waitFor("the members", () -> rows(list) != null && rows(list).getCount() == 2);
		// The server's order is not assumed: the row of "sakurablue" is found by its id, 0 if it
		// comes first and 1 otherwise.
		int at = ((SimpleUser2) rows(list).getItem(0)).userId == blue ? 0 : 1;

		rows(list).getView(at, null, list).findViewById(R.id.button_2).performClick();
		waitFor("the follow", () -> ((SimpleUser2) rows(list).getItem(at)).isFollow == 1);
		// Asks the API for the signed-in member's follows and looks for the followed id in the raw
		// JSON.
		JSONObject me = new JSONObject(ApiClient2.searchUserList("follow", jp.obtenor.app.cocoppa.analytics.UserPrefs.getUserId(), 1, 20, "", "", "", "", "", "", null));
		assertTrue(me.toString(), me.toString().contains("\"user_id\":" + blue));

		rows(list).getView(at, null, list).findViewById(R.id.layout_main).performClick();
		assertTrue(current(host) instanceof UserDetailFragment);
	}

	/** The keyboard's done key on the search word leaves the search screen open. */
	@Test
	public void theDoneKeyLeavesTheSearchOpen() throws Exception {
		BaseActivity host = show(new FriendsSearchTopFragment());
		ClearableEditText word = (ClearableEditText) current(host).getView().findViewById(R.id.search_edit_text);
		word.setText("sakura");
		word.getEditText().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
		assertTrue(current(host) instanceof FriendsSearchTopFragment);
	}

	/** Recommended creators: the members with public posts, not oneself nor one without posts. */
	@Test
	public void recommendedCreatorsAreTheMembersWithPosts() throws Exception {
		long painter = member("painter");
		item("icon", painter, "Moon", "", 0);
		member("idle");
		item("icon", signIn("searcher"), "Sun", "", 0);

		BaseActivity host = show(new FriendsSearchTopFragment());
		current(host).getView().findViewById(R.id.linear_top_recommend_creator).performClick();
		final Fragment creators = current(host);
		assertTrue(creators instanceof HotUserFragment);
		final ListView list = ((PullToRefreshListView) creators.getView().findViewById(R.id.srg_wplist)).getRefreshableView();
		// Exactly one creator is expected, because "idle" has no posts and the searcher's own
		// "Sun" post is left out.
		waitFor("the creators", () -> rows(list) != null && rows(list).getCount() == 1);
		HotUser shown = (HotUser) rows(list).getItem(0);
		assertEquals(painter, shown.id);
		assertEquals("Moon", shown.icons.get(0).name);
	}

	/**
	 * When the list wraps its adapter, as ListView does once headers or footers are added, the
	 * inner adapter is returned so positions count data rows only; an unwrapped adapter is
	 * returned as is.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
