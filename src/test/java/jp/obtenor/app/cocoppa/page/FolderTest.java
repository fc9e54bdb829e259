/*
 * Takes a like folder through its life across three screens: the folder list, the picker activity
 * that adds liked items, and the edit fragment that renames and deletes. The collector first likes
 * a painter's icon so the picker has one item to add. Each step is confirmed on the server with
 * folder(), which looks the member's folders up by exact name. Between UI steps the test idles the
 * main looper or waits, so that dialogs, started activities and fragment changes have taken effect
 * before their views are used.
 */
package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.page.folder.FolderEditFragment;
import jp.obtenor.app.cocoppa.page.folder.FolderSearchFragment;
import jp.obtenor.app.cocoppa.page.folder.FolderSelectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: like folders: create one, add liked items to it, rename it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest extends PagesTestSupport {

	@Test
	public void folderIsCreatedFilledRenamedAndDeleted() throws Exception {
		signIn("painter");
		final long icon = postIcon("Blue");
		final long me = signIn("collector");
		// Without this like the picker's grid would have nothing to pick.
		ApiClient2.createLike("icon", icon, 0);

		final BaseActivity activity = show(FolderSearchFragment.init(me));
		waitFor("the folders", () -> {
			ListView list = (ListView) activity.findViewById(R.id.list_view);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
		ListView folders = (ListView) activity.findViewById(R.id.list_view);
		View newFolder = null;
		// The loop stops at the first row whose new-folder tile is visible; the assertion below
		// fails if no row shows one.
		for (int i = 0; i < folders.getAdapter().getCount() && newFolder == null; i++) {
			View tile = folders.getAdapter().getView(i, null, folders).findViewById(R.id.relativelayout_new_folder);
			if (tile.getVisibility() == View.VISIBLE) {
				newFolder = tile;
			}
		}
		assertNotNull(newFolder);
		newFolder.performClick();
		// Idling lets the creation form appear before its name field is looked up.
		ShadowLooper.idleMainLooper();
		((EditText) activity.findViewById(R.id.folder_name).findViewById(R.id.description_item)).setText("Blues");
		click(activity.findViewById(android.R.id.content), R.id.btn_bottom);
		// The folder exists once the server lists it under the typed name; its id is then kept for
		// the edit screen.
		waitFor("the new folder", () -> folder(me, "Blues") != null);
		final long folderId = folder(me, "Blues").getLong("id");

		// The confirmation's button opens the screen that fills the folder with liked items.
		waitFor("the confirmation", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.button).performClick();
		// The intent started by the confirmation's button is captured here and used to build the
		// picker activity.
		Intent fill = ItemDetailTest.nextStarted(activity);
		assertEquals(FolderSelectActivity.class.getName(), fill.getComponent().getClassName());
		final FolderSelectActivity picker = Robolectric.buildActivity(FolderSelectActivity.class, fill).setup().get();
		waitFor("the liked items' folders", () -> {
			ListView list = (ListView) picker.findViewById(R.id.gridview);
			// More than one row must be present before the rows are scanned for their tags.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		ListView kinds = (ListView) picker.findViewById(R.id.gridview);
		for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
			View row = kinds.getAdapter().getView(i, null, kinds);
			// The tag is an Object, so it is compared as a Long value; an Integer with the same
			// number would not be equal.
			if (Long.valueOf(-1990L).equals(row.getTag())) {
				row.performClick();
				break;
			}
		}
		// Idling lets the row click's posted work run before the grid of liked icons is looked up.
		ShadowLooper.idleMainLooper();
		waitFor("the liked icons", () -> {
			StaggeredGridView grid = (StaggeredGridView) picker.findViewById(R.id.gridView2);
			return grid != null && grid.getAdapter() != null && MyboardTest.items(grid.getAdapter()) == 1;
		});
		StaggeredGridView grid = (StaggeredGridView) picker.findViewById(R.id.gridView2);
		// The first data item's icon is clicked to select it, and menu item 1 then adds the
		// selection to the folder.
		grid.getAdapter().getView(MyboardTest.firstItem(grid.getAdapter()), null, grid).findViewById(R.id.item_icon).performClick();
		ShadowActivity shadow = Shadows.shadowOf(picker);
		shadow.clickMenuItem(1);
		// The folder's count on the server rising to 1 confirms the icon was added.
		waitFor("the icon in the folder", () -> folder(me, "Blues").getInt("count") == 1);

		final BaseActivity editor = show(FolderEditFragment.init(folderId, "Blues"));
		EditText name = (EditText) editor.findViewById(R.id.folder_name).findViewById(R.id.description_item);
		name.setText("Blue things");
		click(editor.findViewById(android.R.id.content), R.id.btn_bottom);
		waitFor("the new name", () -> folder(me, "Blue things") != null);
		// The edit screen is reopened under the new name before deleting. Idling runs the fragment
		// transaction so delete_btn is found in the new view.
		editor.nextFragment(FolderEditFragment.init(folderId, "Blue things"));
		ShadowLooper.idleMainLooper();
		click(editor.findViewById(android.R.id.content), R.id.delete_btn);
		((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.btn_ack).performClick();
		// Deletion is confirmed once no folder with the new name remains.
		waitFor("the folder to be deleted", () -> folder(me, "Blue things") == null);
	}

	/**
	 * Returns the first folder whose name matches exactly, or null when none does, so callers can
	 * wait for a name to appear or to vanish.
	 */
	static JSONObject folder(long member, String name) throws Exception {
		JSONArray list = new JSONObject(ApiClient2.searchFolder(member, "")).getJSONObject("result").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (name.equals(list.getJSONObject(i).getString("name"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}
}
