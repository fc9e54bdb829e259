/*
 * Checks the notices list. Two "information" entries are seeded, a reader signs in and
 * InformationFragment is shown in the host. Row background colours tell unread from read: the test
 * opens a notice into WebViewFragment and comes back, then uses the menu to mark all read and
 * polls the API until both entries report is_read 1.
 */
package jp.obtenor.app.cocoppa.extra.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonObject;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.Information;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class InformationTest extends BrowseTestSupport {

	/** The notices, newest first; an opened notice shows as read; "all read" marks the rest and tells the server. */
	@Test
	public void listsNoticesMarksReadOnOpenAndAllRead() throws Exception {
		long first = notice("Maintenance on Sunday");
		long second = notice("New wallpapers");
		signIn("reader");

		final InformationFragment notices = InformationFragment.initInfoList();
		BaseActivity host = show(notices);
		final ListView list = ((PullToRefreshListView) notices.getView().findViewById(R.id.list)).getRefreshableView();
		waitFor("the notices", () -> rows(list) != null && rows(list).getCount() == 2);
		ListAdapter rows = rows(list);
		// The notice seeded later comes first, which is how newest-first is checked.
		assertEquals(second, ((Information) rows.getItem(0)).id);
		assertEquals("New wallpapers", text(rows.getView(0, null, list)));
		// These two colours are what a row background takes when unread and when read; the
		// background helper reads the ColorDrawable of layout_main.
		int unread = host.getResources().getColor(R.color.ColorF5F0E9);
		int read = host.getResources().getColor(R.color.Colore6e6e6);
		assertEquals(unread, background(rows.getView(0, null, list)));
		assertEquals(unread, background(rows.getView(1, null, list)));

		rows.getView(1, null, list).findViewById(R.id.mainLayout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(current(host) instanceof WebViewFragment);
		// Popping back returns to the list, whose rows are rebuilt from the same adapter and must
		// now show only the opened notice as read.
		host.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(unread, background(rows.getView(0, null, list)));
		assertEquals(read, background(rows.getView(1, null, list)));

		// Item id 1 is the all-read action; the first row turns read at once, before the server is
		// polled.
		notices.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(read, background(rows.getView(0, null, list)));
		waitFor("the server to mark them read", () -> {
			// Fetches page 1 with up to 30 notices and checks the first two entries.
			JSONArray seen = new JSONObject(ApiClient2.getInformation(1, 30, 0)).getJSONObject("result").getJSONArray("list");
			return seen.getJSONObject(0).getInt("is_read") == 1 && seen.getJSONObject(1).getInt("is_read") == 1;
		});
		// The two seeded notices must have separate ids, so the ordering check above compared two
		// distinct notices.
		assertTrue(first != second);
	}

	/**
	 * The click URL is built from the text length under the server's base URL, so the two notices
	 * differ: 21 characters for the first and 14 for the second.
	 */
	private long notice(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "info");
		o.addProperty("description", text);
		o.addProperty("click_type", "app");
		o.addProperty("click_url", server.baseUrl() + "news/" + text.length());
		o.addProperty("segment_ids", 0);
		return server.seedContent("information", o);
	}

	/**
	 * When the list wraps its adapter, the inner one is returned so positions count data rows
	 * only; otherwise the adapter is returned as is.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.layout_main).getBackground()).getColor();
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.informationTitle)).getText().toString();
	}
}
