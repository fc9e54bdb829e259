/*
 * Exercises the lounge grid under Robolectric against data created through the test helpers. Each
 * test creates members and homescreens, signs a user in or out, then shows the fragment and marks
 * it visible. It waits until the grid's adapter holds the expected items before reading them.
 * Together the tests check the list order (newest first when signed in, most liked first for a
 * guest), a like reaching the server, a tap opening the detail fragment, and the empty-list
 * message.
 */
package jp.obtenor.app.cocoppa.lounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.etsy.android.grid.StaggeredGridView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoungeTest extends BrowseTestSupport {

	/** The lounge lists the newest homescreens; a like reaches the server; a tap opens the homescreen. */
	@Test
	public void listsNewestHomescreensLikesOneAndOpensIt() throws Exception {
		long maker = member("maker");
		long older = item("hs", maker, "Pink room", "", 0);
		// Created after older, so a newest-first list must put this one at position 0.
		long newer = item("hs", maker, "Blue room", "", 0);
		signIn("visitor");

		final LoungeFragment lounge = new LoungeFragment();
		BaseActivity host = show(lounge);
		// The fragment is shown directly rather than inside a pager, so the visible hint a pager
		// would give is set by hand.
		lounge.setUserVisibleHint(true);
		final StaggeredGridView grid = (StaggeredGridView) lounge.getView().findViewById(R.id.gridView);
		// The null check must come first, since items(grid) calls getAdapter and the count is only
		// meaningful once an adapter is set.
		waitFor("the homescreens", () -> grid.getAdapter() != null && items(grid).getCount() == 2);
		final ListAdapter items = items(grid);
		assertEquals(newer, ((SearchItem) items.getItem(0)).getId());
		assertEquals(older, ((SearchItem) items.getItem(1)).getId());

		// Passing a null convertView makes the adapter build a fresh row bound to position 0, so
		// the click runs the row's real like handler.
		items.getView(0, null, grid).findViewById(R.id.like_button).performClick();
		// Waiting on the local item's isGood flag comes first; the server's detail is then read to
		// confirm that goods became 1.
		waitFor("the like", () -> ((SearchItem) items.getItem(0)).isGood == 1);
		JSONObject detail = new JSONObject(ApiClient2.getHsDetail(newer, 0, 0)).getJSONObject("result");
		assertEquals(1, detail.getInt("goods"));

		// Row 1 is the older homescreen, so the detail fragment opened by the tap must carry
		// older's id under the "_target_hs_id_" argument.
		items.getView(1, null, grid).findViewById(R.id.image_6).performClick();
		assertTrue(current(host) instanceof HsDetailFragment);
		assertEquals(older, current(host).getArguments().getLong("_target_hs_id_"));
	}

	/** A guest's lounge lists the recommended homescreens: the most liked first. */
	@Test
	public void aGuestSeesTheMostLikedHomescreenFirst() throws Exception {
		long maker = member("maker");
		long liked = item("hs", maker, "Pink room", "", 0);
		item("hs", maker, "Blue room", "", 0);
		signIn("fan");
		// The fan likes the first-created homescreen and then signs out, so the lounge loads as a
		// guest. Newest first would put "Blue room" at position 0, so finding liked there shows
		// that the order follows likes.
		ApiClient2.createLike("hs", liked, -1);
		signOut();

		final LoungeFragment lounge = new LoungeFragment();
		show(lounge);
		lounge.setUserVisibleHint(true);
		final StaggeredGridView grid = (StaggeredGridView) lounge.getView().findViewById(R.id.gridView);
		waitFor("the homescreens", () -> grid.getAdapter() != null && items(grid).getCount() == 2);
		assertEquals(liked, ((SearchItem) items(grid).getItem(0)).getId());
	}

	/** With no homescreens to list, the lounge says that it found none. */
	@Test
	public void anEmptyLoungeSaysItFoundNone() throws Exception {
		signIn("visitor");
		final LoungeFragment lounge = new LoungeFragment();
		show(lounge);
		lounge.setUserVisibleHint(true);
		final StaggeredGridView grid = (StaggeredGridView) lounge.getView().findViewById(R.id.gridView);
		// With nothing to list, no item count can be waited on, so an adapter being set is the
		// only sign that loading finished.
		waitFor("the empty list", () -> grid.getAdapter() != null);
		// The empty list still carries one header view, and the message is read from a text view
		// in the fragment's own layout.
		assertEquals(1, grid.getHeaderViewsCount());
		TextView message = (TextView) lounge.getView().findViewById(R.id.wallpaper_author_textview);
		assertEquals(lounge.getString(R.string.error_list_zero_message), message.getText().toString());
	}

	/**
	 * A grid with header views wraps its adapter, so positions would count the headers. Unwrapping
	 * makes position 0 the first data item; an unwrapped adapter is returned as it is.
	 */
	static ListAdapter items(StaggeredGridView grid) {
		ListAdapter adapter = grid.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
