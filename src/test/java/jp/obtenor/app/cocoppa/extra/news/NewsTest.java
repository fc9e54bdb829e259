/*
 * Checks the news screen against the test server. One member posts, another likes the post and
 * follows its author, and the first signs back in so that the news is theirs. NewsActivity is
 * opened on the like tab through KEY_NOTIFY; the tests switch tabs with the header buttons and
 * poll until the asynchronous load fills the list. Tapped rows end the activity with a result
 * intent that carries a type and an id, and row backgrounds tell read from unread. The last test
 * checks that a reply for a tab already left does not replace the rows of the tab now shown.
 */
package jp.obtenor.app.cocoppa.extra.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.News;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends BrowseTestSupport {

	/**
	 * A like and a follow from another member show under their tabs, unread; "read all" marks
	 * them read on the server; tapping the like hands its author back to the caller.
	 */
	@Test
	public void listsLikesAndFollowsMarksAllReadAndOpensOne() throws Exception {
		// Signing in as each member in turn makes the like and the follow below come from "fan"
		// and point at "owner"; signing in as owner again makes the news theirs.
		long owner = signIn("owner");
		long icon = item("icon", owner, "Moon", "", 0);
		long fan = signIn("fan");
		ApiClient2.createLike("icon", icon, -1);
		ApiClient2.followUser(owner, "");
		signIn("owner");

		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra(NewsActivity.KEY_NOTIFY, "like");
		NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		final NewsFragment news = (NewsFragment) current(screen);
		final ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.list)).getRefreshableView();
		waitFor("the likes", () -> rows(list) != null && rows(list).getCount() == 1);
		assertEquals("good_info", ((News) rows(list).getItem(0)).getType());
		int unread = screen.getResources().getColor(R.color.transparent_0);
		int read = screen.getResources().getColor(R.color.transparent_20);
		// The read checks rely on the two colours differing, so they are compared first.
		assertNotEquals("read and unread rows look alike", unread, read);
		assertEquals(unread, background(rows(list).getView(0, null, list)));

		// Button 3 switches to the follows tab, which must show a single follow_info row.
		news.getView().findViewById(R.id.news_lv_hd_btn_3).performClick();
		waitFor("the follows", () -> rows(list).getCount() == 1 && "follow_info".equals(((News) rows(list).getItem(0)).getType()));

		// Item id 1 is the read-all action.
		news.onOptionsItemSelected(new RoboMenuItem(1));
		waitFor("the follows to show read", () -> background(rows(list).getView(0, null, list)) == read);
		// the screen shows them read before the server has answered
		waitFor("the server to mark them read", () -> new JSONObject(ApiClient2.searchNews("like", null, 0))
				.getJSONObject("result").getJSONArray("list").getJSONObject(0).getInt("is_read") == 1);

		news.getView().findViewById(R.id.news_lv_hd_btn_1).performClick();
		waitFor("the likes again", () -> rows(list).getCount() == 1 && "good_info".equals(((News) rows(list).getItem(0)).getType()));
		// A like row hands back its author, not the liked icon, so the returned id is the fan's.
		rows(list).getView(0, null, list).findViewById(R.id.layout_main2).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		Intent back = Shadows.shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
		assertEquals("user", back.getStringExtra(NewsFragment.KEY_TYPE));
		assertEquals(fan, back.getLongExtra(NewsFragment.KEY_ID, 0));
	}

	/** The reviews tab holds the review of a posted icon only (not the like it got); tapping it hands the icon back. */
	@Test
	public void theReviewsTabShowsAPostedIconApproved() throws Exception {
		signIn("owner");
		java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "sun.png");
		// The bytes from png() are written to a real file so that createIcon can upload it as the
		// picture; try-with-resources closes the stream before the upload.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			out.write(png());
		}
		// The id in the createIcon reply is the icon that the approval row and the like both refer
		// to.
		long icon = new JSONObject(ApiClient2.createIcon("Sun", 1, "", "1", "1", "sun",
				java.util.Collections.singletonList(picture.getPath()))).getJSONObject("result").getLong("id");
		signIn("fan");
		ApiClient2.createLike("icon", icon, -1);
		signIn("owner");

		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra(NewsActivity.KEY_NOTIFY, "like");
		NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		final NewsFragment news = (NewsFragment) current(screen);
		final ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.list)).getRefreshableView();
		waitFor("the likes", () -> rows(list) != null && rows(list).getCount() == 1);
		// Button 4 switches to the tab of icon_info rows, where only the approval is expected and
		// not the like.
		news.getView().findViewById(R.id.news_lv_hd_btn_4).performClick();
		waitFor("the reviews", () -> rows(list).getCount() == 1 && "icon_info".equals(((News) rows(list).getItem(0)).getType()));
		View row = rows(list).getView(0, null, list);
		assertEquals(screen.getString(R.string.row_news_approved),
				((android.widget.TextView) row.findViewById(android.support.v4.R.id.text)).getText().toString());
		row.findViewById(R.id.layout_main2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(icon, Shadows.shadowOf(screen).getResultIntent().getLongExtra(NewsFragment.KEY_ID, 0));
		// with the posted picture
		assertTrue(Shadows.shadowOf(screen).getResultIntent().getStringExtra(NewsFragment.KEY_URL).endsWith(".png"));
	}

	/** The follows asked for, the likes are chosen again before the follows come: the likes stay shown. */
	@Test
	public void aTabLeftBeforeItsReplyDoesNotFillTheNextTab() throws Exception {
		long owner = signIn("owner");
		long icon = item("icon", owner, "Moon", "", 0);
		signIn("fan");
		ApiClient2.createLike("icon", icon, -1);
		ApiClient2.followUser(owner, "");
		signIn("owner");

		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra(NewsActivity.KEY_NOTIFY, "like");
		NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		final NewsFragment news = (NewsFragment) current(screen);
		final ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.list)).getRefreshableView();
		waitFor("the likes", () -> rows(list) != null && rows(list).getCount() == 1);
		// The two clicks come back to back, so the follows request is still pending when the likes
		// tab is chosen.
		news.getView().findViewById(R.id.news_lv_hd_btn_3).performClick();
		news.getView().findViewById(R.id.news_lv_hd_btn_1).performClick();
		// the follows' reply comes in meanwhile
		Thread.sleep(1000);
		// Idling after the wait delivers any queued reply on the main thread, where a late fill of
		// the list would take place.
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows(list).getCount());
		assertEquals("good_info", ((News) rows(list).getItem(0)).getType());
	}

	/**
	 * When the list wraps its adapter, the inner one is returned so positions count data rows
	 * only; otherwise the adapter is returned as is.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Reads the colour of the row's layout_main background, which must be a ColorDrawable or the
	 * cast fails.
	 */
	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.layout_main).getBackground()).getColor();
	}
}
