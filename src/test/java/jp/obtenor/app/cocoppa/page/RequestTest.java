/*
 * Robolectric tests of material requests: a member sends a request to a creator from
 * RequestMaterialActivity, the creator's request board lists it, its thread takes comments, the
 * sender deletes it, and the creator then saves the board's message. The order of sign-ins carries
 * the test: the creator opens requests through the API, the fan sends the request, answers in its
 * thread and deletes it, and the creator signs back in to edit the message. The server side is
 * read through ApiClient2 by board(), requests(), firstRequest() and comments(), while thread()
 * and list() read the screen. Two more tests check that the creator's works list, opened with
 * ownIconWorks(), keeps one list and its sort dialog when the screen is recreated.
 */
package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialListActivity;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardEditMessageActivity;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardListFragment;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardTask.RequestBoardType;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 5: a material request sent to a creator, its thread on the request board, its deletion, the board's message. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest extends PagesTestSupport {

	@Test
	public void requestIsSentAnsweredAndDeleted() throws Exception {
		// The creator's id is kept, because the form, the board and the API checks all use it.
		final long artist = signIn("artist");
		// What the creator's icon-request switch on My page sends.
		ApiClient2.openRequest("icon");

		// The request is sent by a second member, not by the creator.
		signIn("fan");
		final RequestMaterialActivity form = Robolectric.buildActivity(RequestMaterialActivity.class,
				new RequestMaterialActivity.IntentBuilder(artist).toIntent(RuntimeEnvironment.getApplication())).setup().get();
		// The form is usable once its icon tab is enabled and its content is visible, after the
		// creator's details have loaded.
		waitFor("the creator's details", () -> form.findViewById(R.id.tab_icon).isEnabled() && form.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
		((EditText) form.findViewById(R.id.comment)).setText("A red icon, please");
		form.findViewById(R.id.request_btn).performClick();
		// The creator's request count on the server must reach 1.
		waitFor("the request", () -> requests(artist) == 1);
		// Its confirmation shows; closing it closes the form.
		waitFor("the confirmation", () -> form.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DownloadedConfirmDialogFragment);
		((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().cancel();
		// Idling the main looper runs the cancel handling, after which the form must be finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(form.isFinishing());

		// The board is shown from the creator's id with an empty second argument and the creator's
		// name.
		final BaseActivity activity = show(RequestBoardListFragment.newRequestInstance(artist, "", "artist"));
		waitFor("the request board", () -> MyboardTest.rows(list(activity)) == 1);
		ListView list = list(activity);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.root_item).performClick();
		// The request's id is read from the API, so the thread's comments can be counted on the
		// server.
		final long request = firstRequest(artist);
		// The thread is ready once a fragment sits under "container" and its list has an adapter.
		waitFor("the request's thread", () -> activity.getSupportFragmentManager().findFragmentByTag("container") != null
				&& list(activity) != null && list(activity).getAdapter() != null);
		type(activity.findViewById(android.R.id.content), R.id.comment_input, "Any red?");
		click(activity.findViewById(android.R.id.content), R.id.send_container);
		// Each answer is checked both on the server and in the thread on screen.
		waitFor("the answer", () -> comments(request) == 1 && thread(activity).size() == 1);
		type(activity.findViewById(android.R.id.content), R.id.comment_input, "Or pink?");
		click(activity.findViewById(android.R.id.content), R.id.send_container);
		waitFor("the second answer", () -> comments(request) == 2 && thread(activity).size() == 2);
		// The thread keeps the order in which the answers were written.
		assertEquals(Arrays.asList("Any red?", "Or pink?"), thread(activity));

		// Popping the back stack returns from the thread to the board.
		activity.getSupportFragmentManager().popBackStackImmediate();
		waitFor("the request board again", () -> MyboardTest.rows(list(activity)) == 1);
		list = list(activity);
		row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The delete button opens a confirmation dialog under the tag "dialog"; its R.id.btn_ack
		// button confirms, and only then does the request count drop to 0.
		row.findViewById(R.id.delete_button).performClick();
		ShadowLooper.idleMainLooper();
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.btn_ack).performClick();
		waitFor("the request to be deleted", () -> requests(artist) == 0);

		// The board's message is edited by the creator, so the session switches back to "artist".
		signIn("artist");
		final RequestBoardEditMessageActivity editor = Robolectric.buildActivity(RequestBoardEditMessageActivity.class,
				RequestBoardEditMessageActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
		((EditText) editor.findViewById(R.id.edittext)).setText("Icons only this month");
		editor.findViewById(R.id.btn).performClick();
		// The saved message comes back as the "header" of the creator's request board.
		waitFor("the board's message", () -> "Icons only this month".equals(board(artist).getString("header")));
	}

	/** Signs in a creator and opens the list of their icons to pick from. */
	Intent ownIconWorks() throws Exception {
		// The creator is signed in, so the list shows the viewer's own icons.
		long artist = signIn("artist");
		return new Intent(RuntimeEnvironment.getApplication(), RequestMaterialListActivity.class)
				.putExtra(RequestMaterialListActivity.userIdExtra, artist)
				.putExtra(RequestMaterialListActivity.materialTypeExtra, RequestMaterialActivity.MaterialType.ICON);
	}

	/** The creator's works to pick from, turned with the device, are still one list. */
	@Test
	public void worksListTurnedIsOneList() throws Exception {
		Intent works = ownIconWorks();
		// recreate() builds the screen again; more than one child in the content view would mean a
		// second list was added on top of the first.
		RequestMaterialListActivity list = Robolectric.buildActivity(RequestMaterialListActivity.class, works).setup().recreate().get();
		assertEquals(1, ((ViewGroup) list.findViewById(android.R.id.content)).getChildCount());
	}

	/** The sort choices over the creator's works show again when the system makes the screen anew (a restored process); a tap closes them. */
	@Test
	public void sortChoicesShowAgainOnARecreatedScreen() throws Exception {
		Intent works = ownIconWorks();
		ActivityController<RequestMaterialListActivity> screen = Robolectric.buildActivity(RequestMaterialListActivity.class, works).setup();
		// The sort dialog is opened before recreate, so the check below tests that it is restored
		// with the screen.
		click(screen.get().findViewById(android.R.id.content), R.id.btn_sort);
		screen.recreate();
		ShadowLooper.idleMainLooper();
		DialogFragment sort = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
		// One's own works sort by downloads, comments or approval, approval chosen.
		assertEquals(screen.get().getString(R.string.sort_download), ((TextView) sort.getDialog().findViewById(R.id.tv_first)).getText().toString());
		// The chosen choice is the one drawn in R.color.red, here the third.
		assertEquals(screen.get().getResources().getColor(R.color.red), ((TextView) sort.getDialog().findViewById(R.id.tv_third)).getCurrentTextColor());
		sort.getDialog().findViewById(R.id.tv_first).performClick();
		ShadowLooper.idleMainLooper();
		// After a choice is tapped, no fragment remains under "dialog".
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** The comments the request's thread shows, top to bottom. */
	static List<String> thread(BaseActivity activity) {
		ListView list = list(activity);
		List<String> out = new ArrayList<String>();
		// Only positions between the headers and the footers hold RequestSearch comments, read top
		// to bottom.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((RequestSearchList.RequestSearch) list.getAdapter().getItem(i)).comment);
		}
		return out;
	}

	static ListView list(BaseActivity activity) {
		// Returns null when there is no list, which MyboardTest.rows reports as -1.
		return (ListView) activity.findViewById(android.R.id.list);
	}

	static JSONObject board(long creator) throws Exception {
		// The "result" object of the first page of the creator's REQUEST board.
		return new JSONObject(ApiClient2.searchRequests(RequestBoardType.REQUEST, creator, 1)).getJSONObject("result");
	}

	static int requests(long creator) throws Exception {
		return board(creator).getInt("count");
	}

	static long firstRequest(long creator) throws Exception {
		// The first entry of the board's "list"; the test reads it while the board holds one
		// request.
		return board(creator).getJSONArray("list").getJSONObject(0).getLong("id");
	}

	static int comments(long request) throws Exception {
		// The COMMENT search is keyed by the request's id rather than by a creator.
		return new JSONObject(ApiClient2.searchRequests(RequestBoardType.COMMENT, request, 1)).getJSONObject("result").getInt("count");
	}
}
