/*
 * Checks the download history from recording to deletion. A collector records a download of a
 * painter's icon through the API, and the history grid shows it. A menu item starts the delete
 * activity, and picking the entry there and deleting it empties the server's list. The intent
 * captured from the history screen is used to build the delete activity, so the two screens run in
 * the order the app uses. downloads() counts the download_material entries in the member's detail.
 */
package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.etsy.android.grid.StaggeredGridView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.page.list.DLHistoryDeleteActivity;
import jp.obtenor.app.cocoppa.page.list.MypageDownloadFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 7: the download history: listed, then an entry deleted with DLHistoryDeleteActivity. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryTest extends PagesTestSupport {

	@Test
	public void downloadIsListedAndDeleted() throws Exception {
		signIn("painter");
		final long icon = postIcon("Blue");
		final long me = signIn("collector");
		// What setting the icon on the home screen reports.
		ApiClient2.downloadIcon(icon, "Blue", "com.example.mail");
		// Confirms on the server that one entry exists before any screen is shown.
		assertEquals(1, downloads(me));

		final BaseActivity activity = show(MypageDownloadFragment.newInstance(me, "icon"));
		waitFor("the download history", () -> {
			StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.list_view);
			return grid != null && grid.getAdapter() != null && MyboardTest.items(grid.getAdapter()) == 1;
		});
		// Presses the options-menu item with id 1; the intent it starts is picked up on the next
		// line.
		Shadows.shadowOf(activity).clickMenuItem(1);
		Intent edit = ItemDetailTest.nextStarted(activity);
		assertEquals(DLHistoryDeleteActivity.class.getName(), edit.getComponent().getClassName());

		// Building from the captured intent hands the history screen's extras to the editor;
		// setup() runs it through create, start and resume.
		final DLHistoryDeleteActivity editor = Robolectric.buildActivity(DLHistoryDeleteActivity.class, edit).setup().get();
		waitFor("the entries to pick", () -> {
			StaggeredGridView grid = (StaggeredGridView) editor.findViewById(R.id.grid_view);
			return grid.getAdapter() != null && MyboardTest.items(grid.getAdapter()) == 1;
		});
		StaggeredGridView grid = (StaggeredGridView) editor.findViewById(R.id.grid_view);
		// firstItem gives the first data position. Clicking its icon selects the entry, and delete
		// acts on the selection.
		grid.getAdapter().getView(MyboardTest.firstItem(grid.getAdapter()), null, grid).findViewById(R.id.item_icon).performClick();
		editor.findViewById(R.id.delete_button).performClick();
		// The editor reports RESULT_OK at once, while the server side is polled afterwards through
		// downloads().
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
		waitFor("the entry to be gone", () -> downloads(me) == 0);
	}

	static int downloads(long member) throws Exception {
		// Counts the entries in the download_material array of the member's detail, so 0 means the
		// history is empty.
		return new JSONObject(ApiClient2.getUserDetail(member, 9)).getJSONObject("result").getJSONArray("download_material").length();
	}
}
