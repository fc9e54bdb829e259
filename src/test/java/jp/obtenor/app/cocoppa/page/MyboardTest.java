/*
 * Robolectric tests of the myboard: a post made with an attached item or bought theme, its row on
 * the member's board, its detail page, replies under it and the follow offer shown to a visitor
 * who comments. Attaching an item always runs the same path: choose() opens the post panel and a
 * kind's button, then pick() builds the ItemSelectActivity that the host started, taps its single
 * item and hands the result back by hand with receiveResult, because the picker is built on its
 * own rather than by the host. The server side is read through ApiClient2 by board() and
 * boardPosts(), and the on-screen lists are counted by rows(), items() and replies(), which all
 * skip header, footer and blank cells.
 */
package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.etsy.android.grid.StaggeredGridView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardCommentList.MyboardComment;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.page.myboard.ItemSelectActivity;
import jp.obtenor.app.cocoppa.page.myboard.MyBoardFragmentFactory;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardPostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: the myboard: posting with an attached item, the board and a post's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyboardTest extends PagesTestSupport {

	@Test
	public void postWithAnItemShowsOnTheBoardAndInDetail() throws Exception {
		// signIn returns the member's id, which is later used to read that member's board.
		final long me = signIn("poster");
		final long icon = postIcon("Blue");

		// The "_args_text_" extra is given empty here; the theme test passes its text through this
		// extra instead of typing it.
		Intent start = new Intent(RuntimeHolder.app(), MyboardPostActivity.class).putExtra("_args_text_", "");
		final MyboardPostActivity post = Robolectric.buildActivity(MyboardPostActivity.class, start).setup().get();
		// The icon button pairs with the grid R.id.grid_icon in the picker; the theme test pairs
		// R.id.purchase_kisekae_button with R.id.grid.
		choose(post, R.id.icon_post_button, R.id.grid_icon);

		((TextView) post.findViewById(R.id.text_comment)).setText("My new icon");
		// Menu.FIRST is the menu item that sends the post.
		Shadows.shadowOf(post).clickMenuItem(Menu.FIRST);
		waitFor("the post", () -> boardPosts(me) == 1);
		JSONObject board = board(me).getJSONObject(0);
		// The attached item is recorded as the post's "material_id".
		assertEquals(icon, board.getLong("material_id"));

		final BaseActivity activity = show(MyBoardFragmentFactory.newInstance(me));
		// rows() returns -1 until the list and its adapter exist, so the condition only holds once
		// exactly one post row is shown.
		waitFor("the board", () -> rows((ListView) activity.findViewById(android.R.id.list)) == 1);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The first row after the headers is the newest post; getView builds it so its views can
		// be read and tapped.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("My new icon", ((TextView) row.findViewById(R.id.comment_textView)).getText().toString());
		row.findViewById(R.id.root_item).performClick();
		// The post's detail replaces the board under the "container" tag, and it is checked by its
		// comment text.
		waitFor("the post's detail", () -> activity.getSupportFragmentManager().findFragmentByTag("container") instanceof MyboardDetailFragment
				&& "My new icon".equals(ItemDetailTest.text(activity, R.id.comment_text_view)));
	}

	/** The panel's My themes lists the member's bought themes only; the one chosen goes with the post. */
	@Test
	public void postWithABoughtTheme() throws Exception {
		final long me = signIn("buyer");
		// Two themes are made for this member, but only "Sky" is bought; since pick() waits for
		// exactly one item, the unbought "Sea" must not be listed.
		long theme = item("kisekae", me, "Sky");
		item("kisekae", me, "Sea");
		ApiClient2.purchaseStore(theme);
		Intent start = new Intent(RuntimeHolder.app(), MyboardPostActivity.class).putExtra("_args_text_", "My theme");
		MyboardPostActivity post = Robolectric.buildActivity(MyboardPostActivity.class, start).setup().get();
		choose(post, R.id.purchase_kisekae_button, R.id.grid);
		Shadows.shadowOf(post).clickMenuItem(Menu.FIRST);
		waitFor("the post", () -> boardPosts(me) == 1);
		// The chosen, bought theme is the post's "material_id".
		assertEquals(theme, board(me).getJSONObject(0).getLong("material_id"));
	}

	/** Opens the post panel's picker (once the member's items are counted) and chooses its only item. */
	private static void choose(final MyboardPostActivity post, final int button, final int gridId) throws Exception {
		// The kind's button is enabled only once the member's items are counted, and tapping it
		// before then would start no picker.
		waitFor("the member's items to be counted", () -> post.findViewById(button).isEnabled());
		// post_add opens the panel that holds the buttons for each kind of item.
		post.findViewById(R.id.post_add).performClick();
		post.findViewById(button).performClick();
		pick(post, gridId);
		assertEquals(View.VISIBLE, post.findViewById(R.id.selected_item_layout).getVisibility());
	}

	/** Chooses the only item of the picker that the host just opened, and hands the choice back. */
	private static void pick(Activity host, final int gridId) throws Exception {
		ShadowActivity shadow = Shadows.shadowOf(host);
		// getNextStartedActivityForResult removes the request it returns, so pick() handles
		// exactly one picker start.
		ShadowActivity.IntentForResult select = shadow.getNextStartedActivityForResult();
		assertEquals(ItemSelectActivity.class.getName(), select.intent.getComponent().getClassName());

		final ItemSelectActivity selector = Robolectric.buildActivity(ItemSelectActivity.class, select.intent).setup().get();
		waitFor("the member's items", () -> {
			StaggeredGridView grid = (StaggeredGridView) selector.findViewById(gridId);
			// The grid is looked up on every check, because it and its adapter appear only after
			// the member's items load.
			return grid != null && grid.getAdapter() != null && items(grid.getAdapter()) == 1;
		});
		StaggeredGridView grid = (StaggeredGridView) selector.findViewById(gridId);
		// firstItem gives the adapter position of the single item (the wait above makes it at
		// least 0), and getView builds that cell.
		View cell = grid.getAdapter().getView(firstItem(grid.getAdapter()), null, grid);
		cell.findViewById(R.id.item_icon).performClick();
		// Tapping the item's icon must finish the picker with RESULT_OK.
		assertTrue(selector.isFinishing());
		ShadowActivity chosen = Shadows.shadowOf(selector);
		assertEquals(Activity.RESULT_OK, chosen.getResultCode());
		// The picker's result is delivered to the host for the same request intent, which runs the
		// host's onActivityResult as if the system had returned it.
		shadow.receiveResult(select.intent, chosen.getResultCode(), chosen.getResultIntent());
	}

	/** An item with no words is a reply of its own. */
	@Test
	public void replyWithAnItemAlone() throws Exception {
		signIn("owner");
		long icon = postIcon("Blue");
		// The post is made directly through the API, and its id is read from "result".
		final long post = new JSONObject(ApiClient2.createMyboardPost("Hello", "", -1L)).getJSONObject("result").getLong("id");
		final BaseActivity activity = show(MyboardDetailFragment.newInstanceById(post));
		waitFor("the post", () -> "Hello".equals(ItemDetailTest.text(activity, R.id.comment_text_view)));
		// The follow icon opens the reply tools, and layout_select_icon starts the picker that
		// pick() then drives with this activity as its host.
		click(activity.findViewById(android.R.id.content), R.id.follow_icon);
		click(activity.findViewById(android.R.id.content), R.id.layout_select_icon);
		pick(activity, R.id.grid_icon);
		// Sending with no words typed: the reply carries only the chosen icon.
		click(activity.findViewById(android.R.id.content), R.id.send_container);
		// The post's replies are read back as "comment_list", and exactly one must exist.
		waitFor("the reply", () -> new JSONObject(ApiClient2.searchMyboard("comment_list", post, 1)).getJSONObject("result").getInt("count") == 1);
		assertEquals(icon, new JSONObject(ApiClient2.searchMyboard("comment_list", post, 1)).getJSONObject("result")
				.getJSONArray("list").getJSONObject(0).getLong("material_id"));
	}

	/** Replies under one's post show once each, the newest at the bottom. */
	@Test
	public void repliesShowInTheOrderWritten() throws Exception {
		signIn("owner");
		long post = new JSONObject(ApiClient2.createMyboardPost("Hello", "", -1L)).getJSONObject("result").getLong("id");
		final BaseActivity activity = show(MyboardDetailFragment.newInstanceById(post));
		waitFor("the post", () -> "Hello".equals(ItemDetailTest.text(activity, R.id.comment_text_view)));
		reply(activity, "First");
		reply(activity, "Second");
		assertEquals(Arrays.asList("First", "Second"), replies(activity));
	}

	private static void reply(BaseActivity activity, String text) throws Exception {
		// The count before sending lets the wait look for growth rather than a fixed number, so
		// the same helper serves the first and the second reply.
		int before = replies(activity).size();
		type(activity.findViewById(android.R.id.content), R.id.comment_input, text);
		click(activity.findViewById(android.R.id.content), R.id.send_container);
		// the post's page asks for the newest reply a second after sending
		waitFor("the reply", () -> {
			// Each check advances the main looper's clock by one second, which lets that delayed
			// request run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return replies(activity).size() > before;
		});
	}

	private static List<String> replies(BaseActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		List<String> out = new ArrayList<String>();
		// Only positions between the headers and the footers hold MyboardComment items; for 4
		// adapter entries with 1 header and 1 footer, positions 1 and 2 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((MyboardComment) list.getAdapter().getItem(i)).comment);
		}
		return out;
	}

	/** A comment on the board post of a member one doesn't follow offers to follow them, by name. */
	@Test
	public void commentOnAnUnfollowedMembersPostOffersTheFollow() throws Exception {
		final long owner = signIn("owner");
		// The post is made while the owner is signed in, and its id is read back as the newest
		// entry on the owner's board.
		ApiClient2.createMyboardPost("Hello", "", -1L);
		long post = board(owner).getJSONObject(0).getLong("id");
		// The visitor is a new member who doesn't follow the owner, which is what brings up the
		// offer.
		signIn("visitor");
		final BaseActivity activity = show(MyboardDetailFragment.newInstanceById(post));
		waitFor("the post", () -> "Hello".equals(ItemDetailTest.text(activity, R.id.comment_text_view)));
		((TextView) activity.findViewById(R.id.comment_input)).setText("Nice");
		click(activity.findViewById(android.R.id.content), R.id.send_container);
		// The offer is a dialog fragment under the tag "MyboardCommentConfirmDialogFragment".
		waitFor("the follow offer", () -> activity.getSupportFragmentManager().findFragmentByTag("MyboardCommentConfirmDialogFragment") != null);
		android.app.Dialog offer = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("MyboardCommentConfirmDialogFragment")).getDialog();
		// The texts in the dialog's window are also the failure message, so a failed check shows
		// what the dialog said.
		assertTrue(BrowseTestSupport.texts(offer.getWindow().getDecorView()).toString(),
				BrowseTestSupport.texts(offer.getWindow().getDecorView()).contains(activity.getString(R.string.myboard_comment_confirm_dialog_fragment_content, "owner")));
		assertTrue("the follow button has its word", BrowseTestSupport.texts(offer.getWindow().getDecorView()).contains(activity.getString(R.string.like_btn_str)));
	}

	static int rows(ListView list) {
		// -1 cannot match any expected row count, so waiting conditions stay false until the list
		// and adapter exist.
		if (list == null || list.getAdapter() == null) {
			return -1;
		}
		// Rows that hold data: for 5 entries with 1 header and 1 footer this gives 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Item cells (the grid also holds its header, footer and blank cells filling the last row). */
	static int items(ListAdapter adapter) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only SearchItem entries with a positive id are counted: for a header, an item with
			// id 12 and a blank item with id 0, the count is 1.
			if (adapter.getItem(i) instanceof SearchItem && ((SearchItem) adapter.getItem(i)).getId() > 0) {
				n++;
			}
		}
		return n;
	}

	static int firstItem(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Uses the same test as items(), so it finds the first cell that items() counts.
			if (adapter.getItem(i) instanceof SearchItem && ((SearchItem) adapter.getItem(i)).getId() > 0) {
				return i;
			}
		}
		// -1 when the adapter holds no item.
		return -1;
	}

	static JSONArray board(long member) throws Exception {
		// The first page of the member's "myboard_list".
		return new JSONObject(ApiClient2.searchMyboard("myboard_list", member, 1)).getJSONObject("result").getJSONArray("list");
	}

	static int boardPosts(long member) throws Exception {
		return board(member).length();
	}

	/**
	 * Gives the Robolectric application as the Context for building intents.
	 */
	static class RuntimeHolder {
		static android.app.Application app() {
			return org.robolectric.RuntimeEnvironment.getApplication();
		}
	}
}
