/*
 * Robolectric tests of the followed-members feed. A member with 21 icons is followed by a
 * signed-in fan, while a second member's single icon must stay out of the feed. The fragment is
 * shown and marked visible, and its list is polled until the first page of 20 arrives. A last-item
 * signal then brings the remaining one. `rows` unwraps the pull-to-refresh list's adapter so that
 * the feed entries can be read, and a tapped row is checked to open the icon screen.
 */
package jp.obtenor.app.cocoppa.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.Feed;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.widget.CoachDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends BrowseTestSupport {

	/** The feed shows what followed members posted (not others), a page at a time; a tap opens the icon. */
	@Test
	public void pagesThroughFollowedMembersPostsAndOpensOne() throws Exception {
		long artist = member("artist");
		long stranger = member("stranger");
		// Created first, so it is the oldest post and lands on the second page.
		long first = item("icon", artist, "Icon 0", "", 0);
		for (int i = 1; i <= 20; i++) {
			item("icon", artist, "Icon " + i, "", 0);
		}
		// Because the count stops at 21 and every name starts with "Icon ", this post must be
		// absent.
		item("icon", stranger, "Not followed", "", 0);
		signIn("fan");
		ApiClient2.followUser(artist, "");

		final FeedTopFragment feed = new FeedTopFragment();
		BaseActivity host = show(feed);
		// The pages are awaited only after the fragment is marked visible to the user.
		feed.setUserVisibleHint(true);
		final ListView list = ((PullToRefreshListView) feed.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The adapter can still be null before the first load, hence the null check inside the
		// poll.
		waitFor("the first page", () -> rows(list) != null && rows(list).getCount() == 20);
		// Twenty rows came on the first page; asking for the next one adds the remaining post,
		// making 21.
		feed.onLastItemVisible();
		waitFor("the second page", () -> rows(list).getCount() == 21);
		// -1 means the oldest post has not been found yet.
		int at = -1;
		for (int i = 0; i < 21; i++) {
			Feed entry = (Feed) rows(list).getItem(i);
			assertTrue(entry.name, entry.name.startsWith("Icon "));
			if (entry.id == first) {
				at = i;
			}
		}
		assertTrue("the oldest post is listed", at >= 0);

		// getView builds the row for that index so its icon can be tapped.
		rows(list).getView(at, null, list).findViewById(R.id.normal_icon_imageview).performClick();
		assertTrue(current(host) instanceof IconDetailFragment);
	}

	/** The footer's Follow button reloads the feed and shows the feed guide, which a tap closes. */
	@Test
	public void followFooterShowsTheFeedGuide() throws Exception {
		signIn("fan");
		final FeedTopFragment feed = new FeedTopFragment();
		show(feed);
		feed.setUserVisibleHint(true);
		feed.getView().findViewById(R.id.footer_follow_button).performClick();
		// Polls until the newest dialog is the guide and it is showing.
		waitFor("the feed guide", () -> ShadowDialog.getLatestDialog() instanceof CoachDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		CoachDialog guide = (CoachDialog) ShadowDialog.getLatestDialog();
		assertFalse("the guide has words", BrowseTestSupport.texts(guide.findViewById(R.id.root_view)).isEmpty());
		guide.findViewById(R.id.root_view).performClick();
		waitFor("the guide to close", () -> !guide.isShowing());
	}

	/**
	 * The list may wrap its adapter, for example to add headers or footers, so the wrapped one is
	 * returned to reach the Feed entries; a plain adapter is returned as is.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
