/*
 * Posts icons, wallpapers and homescreens through the real post screens and checks the results on
 * the test server from AccountTestSupport. A fake gallery, made of a resolve entry for ACTION_PICK
 * of images and a content provider, gets registered before each test. pickAndCrop then plays the
 * picture round-trip, from chooser to gallery result to crop output file, by handing results back
 * to the activity. The other helpers wait for the dialogs the forms raise and tap into them, and
 * works reads a member's posts back from the server. Tests that post sign in first, because works
 * is read back by that member's id.
 */
package jp.obtenor.app.cocoppa.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.entry.AccountTestSupport;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.list.App;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Posting an icon and a wallpaper: pick a picture from the gallery, crop it, name, app, tags and
 * colour, send; the post is then among the member's works.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTest extends AccountTestSupport {

	/** The device's gallery: one app that picks images, and the media rows it hands back. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before the form queries the provider; pickAndCrop sets it,
		 * and query reads its path, so it must be set before any query.
		 */
		static File picked;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query returns one row with only the DATA column, the picked file's path,
			// whatever Uri, projection or selection is asked for.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
			c.addRow(new Object[] {picked.getPath()});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void installGallery() {
		// The resolve entry gives the gallery pick intent a target; the provider is registered
		// under the same authority as the content Uri that pickAndCrop returns, so the form's
		// query reaches Gallery.
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new android.content.pm.ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "com.example.gallery.Pick";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
		Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
	}

	@Test
	public void anIconIsPostedAndShowsAmongTheMembersWorks() throws Exception {
		long me = signIn("lee@example.com", "secret1");
		PostIconActivity post = Robolectric.buildActivity(PostIconActivity.class).setup().get();
		View form = post.getWindow().getDecorView();

		// Sending without a picture is refused.
		type(form, R.id.title, "Red square");
		click(form, R.id.action_button);
		// The refusal is read from the message dialog before any picture is chosen.
		assertEquals(post.getString(R.string.post_icon_no_image), dialogMessage(post));

		// Icons are cropped to 256 by 256; the wallpaper tests use 2000 by 2000.
		pickAndCrop(post, R.id.icon_image, 256, 256);
		assertEquals(View.VISIBLE, form.findViewById(R.id.delete_image_button).getVisibility());

		// The app the icon is for.
		click(form, R.id.app_select_layout);
		// Takes the first cell of the app grid; one app tag then shows in the form.
		clickFirstInGrid(post, R.id.gridview, R.id.image);
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.app_tag_container)).getChildCount());

		// A tag, typed into the tag picker.
		typeATag(form);

		click(form, R.id.action_button);
		// No colour chosen yet: the colour list comes up and the first colour is taken.
		clickFirstInGrid(post, R.id.list_dialogContentsFoundGrid, R.id.swatch);
		// The colour list is itself the dialog tagged "dialog", so the wait lasts until another
		// dialog has taken that tag, which means the colour was taken and the post went on.
		waitFor("the post", () -> post.getSupportFragmentManager().findFragmentByTag("dialog") != null
				&& !(post.getSupportFragmentManager().findFragmentByTag("dialog") instanceof jp.obtenor.app.cocoppa.list.ColorDialogFragment));

		JSONArray icons = works("icon", me);
		assertEquals(1, icons.length());
		assertEquals("Red square", icons.getJSONObject(0).getString("name"));
		// The tag typed in typeATag must be part of the posted icon's JSON; the JSON is the
		// failure message.
		assertTrue(icons.getJSONObject(0).toString(), icons.getJSONObject(0).toString().contains("cute"));
	}

	@Test
	public void aTypedTagStaysWhenTheTagPickerOpensAgain() throws Exception {
		PostIconActivity post = Robolectric.buildActivity(PostIconActivity.class).setup().get();
		View form = post.getWindow().getDecorView();
		final Dialog first = typeATag(form);

		// The picker opens again, with no tag of the server's list; confirming keeps the typed tag.
		click(form, R.id.tag_select);
		final Dialog[] tags = new Dialog[1];
		// The picker must be a new dialog, not the first one, and must hold its tag list before
		// confirm is tapped.
		waitFor("the tag picker again", () -> (tags[0] = ShadowDialog.getLatestDialog()) != first
				&& tags[0].findViewById(R.id.taglist_layout) != null);
		click(tags[0].getWindow().getDecorView(), R.id.confirm);
		// Still one tag after confirming, so the typed tag was kept and no list tag was added.
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.tag_container)).getChildCount());
	}

	/** The app list, open when the device turns, shows its apps again; a tap then only closes it. */
	@Test
	public void appListShowsAgainOnATurnedScreen() throws Exception {
		com.google.gson.JsonObject notes = new com.google.gson.JsonObject();
		notes.addProperty("name", "Notes");
		com.google.gson.JsonArray tags = new com.google.gson.JsonArray();
		tags.add("notes");
		notes.add("tag", tags);
		// One app, Notes, is seeded so the list has a known second row.
		server.seedContent("application", notes);
		signIn("ivy@example.com", "secret1");
		ActivityController<PostIconActivity> screen = Robolectric.buildActivity(PostIconActivity.class).setup();
		click(screen.get().getWindow().getDecorView(), R.id.app_select_layout);
		waitFor("the app list", () -> screen.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
		// The app list dialog is open when the screen is recreated, standing in for a turned
		// device.
		screen.recreate();
		ShadowLooper.idleMainLooper();
		Dialog apps = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		AbsListView grid = (AbsListView) apps.findViewById(R.id.gridview);
		// "No app" first, then the server's app.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Notes", ((App) grid.getAdapter().getItem(1)).name);
		// Tapping an app after the recreate must close the dialog: no fragment tagged "dialog" is
		// left.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void anOwnIconIsDeletedInItsEditFormAndGoneFromTheWorks() throws Exception {
		// postOpenIcon gives the new icon's id and leaves its poster signed in, so UserPrefs
		// returns that member.
		long icon = postOpenIcon("rin@example.com", "secret1");
		long me = UserPrefs.getUserId();
		assertEquals(1, works("icon", me).length());

		// The icon page hands its detail and picture to the edit form.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), PostIconActivity.class)
				.putExtra("key_json", jp.obtenor.app.cocoppa.util.JsonUtil.getResult(ApiClient2.getIconDetail(icon, 0, 0, 0)))
				.putExtra("key_bitmap", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
		// Built with the key_json and key_bitmap extras, the form opens in edit mode for that
		// icon.
		PostIconActivity post = Robolectric.buildActivity(PostIconActivity.class, edit).setup().get();
		View form = post.getWindow().getDecorView();

		click(form, R.id.hs_guide_popup_dialog_fragment); // the form's delete button, pinned under its first use
		// A confirmation dialog opens; its btn_ack button asks the server to delete the icon.
		Dialog confirm = shownDialog();
		click(confirm.getWindow().getDecorView(), R.id.btn_ack);
		dialogMessage(post);
		// The icon count goes from 1 to 0.
		assertEquals(0, works("icon", me).length());
	}

	@Test
	public void aWallpaperIsPosted() throws Exception {
		long me = signIn("max@example.com", "secret1");
		PostWpActivity post = Robolectric.buildActivity(PostWpActivity.class).setup().get();
		View form = post.getWindow().getDecorView();
		pickAndCrop(post, R.id.androidImage, 2000, 2000);
		type(form, R.id.title, "Blue sky");
		click(form, R.id.action_button);
		clickFirstInGrid(post, R.id.list_dialogContentsFoundGrid, R.id.swatch);
		// The wallpaper count is polled because the post finishes off the main thread.
		waitFor("the wallpaper", () -> works("wp", me).length() == 1);
		assertEquals("Blue sky", works("wp", me).getJSONObject(0).getString("name"));
	}

	@Test
	public void aHomescreenLinksTheIconsAndWallpaperUsed() throws Exception {
		long icon = postOpenIcon("nia@example.com", "secret1");
		// The wallpaper is created by the icon's poster, nia, so both works have one author.
		long wp = new JSONObject(ApiClient2.createWp(null, "Sky", 1, "", "", "1", "",
				java.util.Collections.singletonList(picture("sky.png", 640, 1136).getPath()))).getJSONObject("result").getLong("id");
		long me = signIn("oto@example.com", "secret1");
		// A second member downloads both works, so they become this member's recent icon and
		// wallpaper.
		ApiClient2.downloadIcon(icon, "Red", "com.example.app");
		ApiClient2.downloadWp(wp);

		final jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity post =
				Robolectric.buildActivity(jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity.class).setup().get();
		View form = post.getWindow().getDecorView();
		// The icons and the wallpaper the member used lately.
		click(form, R.id.pickButton);
		// The preview's tag stays null until the recent wallpaper has loaded into it.
		waitFor("the wallpaper", () -> form.findViewById(R.id.previewImage).getTag() != null);
		ViewGroup grid = (ViewGroup) ((ViewGroup) form.findViewById(R.id.iconGrid)).getChildAt(0);
		// The icon grid's first child holds one cell per recent icon; exactly one icon was
		// downloaded.
		assertEquals(1, grid.getChildCount());

		type(form, R.id.title, "My home");
		click(form, R.id.saveButton);
		clickFirstInGrid(post, R.id.list_dialogContentsFoundGrid, R.id.swatch);
		// After the colour is taken, saving starts PostCompleteActivity with the new homescreen's
		// id in key_id.
		Intent done = nextStarted(post);
		assertEquals(jp.obtenor.app.cocoppa.post.hotsearch.PostCompleteActivity.class.getName(), done.getComponent().getClassName());

		JSONObject hs = new JSONObject(ApiClient2.getHsDetail(done.getLongExtra("key_id", 0), 0, 0)).getJSONObject("result");
		assertEquals("My home", hs.getString("name"));
		assertEquals(me, hs.getLong("user_id"));
		// The icon and wallpaper ids must both appear as "id" fields in the homescreen JSON, which
		// is the failure message.
		assertTrue(hs.toString(), hs.toString().contains("\"id\":" + icon) && hs.toString().contains("\"id\":" + wp));

		// The complete screen lists whose works were used, and sends them thanks.
		final jp.obtenor.app.cocoppa.post.hotsearch.PostCompleteActivity complete =
				Robolectric.buildActivity(jp.obtenor.app.cocoppa.post.hotsearch.PostCompleteActivity.class, done).setup().get();
		final View page = complete.getWindow().getDecorView();
		// The author rows come from a load, so the test waits for the icon author's name view.
		waitFor("the authors", () -> page.findViewById(R.id.iconname) != null);
		assertEquals("nia", ((android.widget.TextView) page.findViewById(R.id.iconname)).getText().toString());
		type(page, R.id.input, "Thank you!");
		click(page, R.id.send);
		// The container swaps in ShareOptionsFragment once the thanks have been sent, which is the
		// signal to check the comments.
		waitFor("the thanks to be sent", () -> complete.getSupportFragmentManager().findFragmentByTag("container")
				instanceof jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment);
		// The thanks land as a comment on nia's icon.
		assertTrue(ApiClient2.searchComments("icon", icon, 1, 20).contains("Thank you!"));
	}

	@Test
	public void aDraftReopensFromTheDraftList() throws Exception {
		long me = signIn("uma@example.com", "secret1");
		com.google.gson.JsonObject draft = new com.google.gson.JsonObject();
		draft.addProperty("name", "Half done");
		draft.addProperty("user_id", me);
		draft.addProperty("is_draft", 1);
		com.google.gson.JsonObject blue = new com.google.gson.JsonObject();
		blue.addProperty("name", "blue");
		blue.addProperty("color_code", "336699");
		// The draft's colour_id is the id that seedContent returned for the seeded colour row.
		draft.addProperty("color_id", server.seedContent("color", blue));
		server.seedItem("hs", draft);

		jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity post =
				Robolectric.buildActivity(jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity.class).setup().get();
		// The expand button starts SelectCopyActivity; its intent is kept so the result can be
		// handed back to the form.
		click(post.getWindow().getDecorView(), R.id.expandButton);
		Intent pick = nextStarted(post);
		jp.obtenor.app.cocoppa.post.hotsearch.SelectCopyActivity drafts =
				Robolectric.buildActivity(jp.obtenor.app.cocoppa.post.hotsearch.SelectCopyActivity.class, pick).setup().get();
		ListView list = (ListView) drafts.findViewById(R.id.list);
		// More items than footers means at least one draft row has loaded.
		waitFor("the drafts", () -> list.getAdapter().getCount() > list.getFooterViewsCount());
		// The list binds a reused row as it scrolls.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(0, row, list).findViewById(R.id.image).performClick();
		assertTrue(drafts.isFinishing());

		// The draft list's result intent is fed back to the form, as the system would after the
		// list finishes.
		Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(drafts).getResultIntent());
		assertEquals("Half done", ((jp.obtenor.app.cocoppa.widget.ClearableEditText) post.findViewById(R.id.title)).getText());
		// color_code 336699 comes back as a fully opaque colour: alpha ff in front gives
		// 0xff336699.
		assertEquals(0xff336699, ((android.graphics.drawable.ColorDrawable) post.wallpaperContainer.getChildAt(0).findViewById(R.id.postimage).getBackground()).getColor());
	}

	/**
	 * A standard member sees a notice on making an icon or a wallpaper public and on posting it in
	 * public, whose OK posts; a homescreen saved with nothing chosen is refused with a note.
	 */
	@Test
	public void publicPostsAndEmptyHomescreensShowTheirNotices() throws Exception {
		long me = signIn("ren@example.com", "secret1");
		PostIconActivity icon = Robolectric.buildActivity(PostIconActivity.class).setup().get();
		click(icon.getWindow().getDecorView(), R.id.is_camera);
		// Ticking is_camera on a new icon form raises the notice with post_icon_activity_7.
		tapNotice(icon, R.string.post_icon_activity_7);

		PostWpActivity post = Robolectric.buildActivity(PostWpActivity.class).setup().get();
		View form = post.getWindow().getDecorView();
		pickAndCrop(post, R.id.androidImage, 2000, 2000);
		type(form, R.id.title, "Open sky");
		click(form, R.id.is_camera);
		// The wallpaper form raises a notice once on ticking and again on sending; both OKs go
		// through tapNotice before the colour is taken.
		tapNotice(post, R.string.wait_status_message);
		click(form, R.id.action_button);
		tapNotice(post, R.string.wait_status_message);
		clickFirstInGrid(post, R.id.list_dialogContentsFoundGrid, R.id.swatch);
		waitFor("the wallpaper", () -> works("wp", me).length() == 1);

		jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity hs =
				Robolectric.buildActivity(jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity.class).setup().get();
		click(hs.getWindow().getDecorView(), R.id.saveButton);
		// Saving an empty homescreen raises the notice with delete_account_activity_3.
		tapNotice(hs, R.string.delete_account_activity_3);
	}

	/** Taps OK on the notice that shows the given text. */
	private static void tapNotice(FragmentActivity post, int text) throws Exception {
		final Fragment[] notice = new Fragment[1];
		// The array lets the lambda hand back the fragment it found.
		waitFor("the notice", () -> (notice[0] = post.getSupportFragmentManager().findFragmentByTag("dialog")) != null);
		Dialog dialog = ((DialogFragment) notice[0]).getDialog();
		assertTrue(BrowseTestSupport.texts(dialog.getWindow().getDecorView()).contains(post.getString(text)));
		dialog.findViewById(R.id.button).performClick();
		// Idling lets the OK's handling, such as the post it starts, run before the caller goes
		// on.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** Opens the picture menu of a slot, picks from the gallery, then crops as the crop screen would. */
	static void pickAndCrop(FragmentActivity post, int slot, int width, int height) throws Exception {
		click(post.getWindow().getDecorView(), slot);
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.list);
		// The second entry: choose from the gallery (the first takes a photo).
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		// The gallery entry starts a chooser, not the pick intent itself.
		Intent chooser = nextStarted(post);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		// A 900 by 700 picture becomes the gallery's answer; the content Uri below makes the form
		// query Gallery for that file's path.
		Gallery.picked = picture("picked.png", 900, 700);
		Shadows.shadowOf(post).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.gallery/images/1")));
		Intent crop = nextStarted(post);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The form names the output file of the crop; the test writes the cropped picture there
		// itself.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop is a solid blue PNG of the requested size, so later checks can see blue and the
		// caller's size.
		try (FileOutputStream fos = new FileOutputStream(out.getPath())) {
			cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		// An empty OK result tells the form the crop file is ready.
		Shadows.shadowOf(post).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Types the tag "cute" into the form's tag picker and confirms it; returns the picker. */
	static Dialog typeATag(View form) throws Exception {
		click(form, R.id.tag_select);
		final Dialog[] tags = new Dialog[1];
		waitFor("the tag picker", () -> (tags[0] = ShadowDialog.getLatestDialog()) != null
				&& tags[0].findViewById(R.id.taglist_layout) != null);
		// Typing fills the picker's search field; the done action on its inner EditText then adds
		// the typed text as a tag.
		type(tags[0].getWindow().getDecorView(), R.id.search_input, "cute");
		((android.widget.EditText) tags[0].findViewById(R.id.search_input).findViewById(R.id.description_item))
				.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		click(tags[0].getWindow().getDecorView(), R.id.confirm);
		// Exactly one tag in the form after confirming.
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.tag_container)).getChildCount());
		return tags[0];
	}

	/** Waits for the dialog holding the grid, then taps the first cell (its view with the given id). */
	static void clickFirstInGrid(FragmentActivity post, int grid, int target) throws Exception {
		final AbsListView[] view = new AbsListView[1];
		waitFor("the list", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Polls the latest dialog, since the grid's dialog and its adapter data may show up
			// only after a load.
			view[0] = d == null ? null : (AbsListView) d.findViewById(grid);
			return view[0] != null && view[0].getAdapter() != null && view[0].getAdapter().getCount() > 0;
		});
		// A fresh view for position 0 is built from the adapter and its target is clicked, which
		// runs the same listener a shown cell would.
		View cell = view[0].getAdapter().getView(0, null, view[0]);
		View image = cell.findViewById(target);
		assertNotNull(image);
		image.performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** The member's works of a kind, as the member's page lists them (User/Detail). */
	static JSONArray works(String kind, long userId) throws Exception {
		// The kind plus "s" is the JSON key, so "icon" reads result.icons and "wp" reads
		// result.wps.
		return new JSONObject(ApiClient2.getUserDetail(userId, 9)).getJSONObject("result").getJSONArray(kind + "s");
	}
}
