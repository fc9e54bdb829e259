/*
 * Drives a member's page and one's own page through Robolectric against the test server from
 * PagesTestSupport, signing members in, seeding data and then tapping views as a user would. Each
 * test waits on the server's user detail or on a view's text before it asserts, because the pages
 * load their data off the main thread. The three static helpers at the end read follower counts
 * and names from the user detail JSON and find a dialog fragment by type. The recreate tests
 * rebuild an activity and then let the main looper run, so that restored dialogs and pending
 * results are shown before they are checked.
 */
package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.SnsSetting;
import jp.obtenor.app.cocoppa.page.expand.UserImageExpansionActivity;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.user.MyPageFragment;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.user.UserEditActivity;
import jp.obtenor.app.cocoppa.page.user.UserImageDialogFragment;
import jp.obtenor.app.cocoppa.page.user.UserPopupDialogFragment;
import jp.obtenor.app.cocoppa.page.user.UserSearchFragment;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 2: another member's page (follow, followers, works, block) and one's own page (avatar, edit). */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest extends PagesTestSupport {

	@Test
	public void memberIsFollowedListedAndUnfollowed() throws Exception {
		// The artist posts an icon first, so its page has works to show; the test then signs in as
		// the fan, and every later request runs as the fan.
		final long artist = signIn("artist");
		postIcon("Blue");
		signIn("fan");
		final BaseActivity activity = show(UserDetailFragment.newInstance(artist));
		waitFor("the member's page", () -> "artist".equals(ItemDetailTest.text(activity, R.id.text_name)));
		// The icons row of the member's works (the page gives it the section id 1001).
		assertNotNull(activity.findViewById(1001));
		assertEquals(null, activity.findViewById(1003));

		click(activity.findViewById(android.R.id.content), R.id.layout_follow);
		// The condition also needs the follow button enabled again, so the later click on it does
		// not land while it is still disabled.
		waitFor("the follow", () -> followers(artist) == 1 && activity.findViewById(R.id.layout_follow).isEnabled());

		// Opened again, the page counts one follower, which opens the list of followers.
		activity.nextFragment(UserDetailFragment.newInstance(artist));
		waitFor("the member's page again", () -> "1".equals(ItemDetailTest.text(activity, R.id.count_follower)));
		click(activity.findViewById(android.R.id.content), R.id.text_follower);
		waitFor("the followers list", () -> {
			ListView list = (ListView) activity.findViewById(R.id.listView);
			// A count above one means at least one follower row after the list's leading search
			// row.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The first row is the list's search box, then one row per follower.
		assertEquals("fan", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());

		// Popping the followers list returns to the member's page, where the same follow button
		// now undoes the follow.
		activity.getSupportFragmentManager().popBackStackImmediate();
		waitFor("the member's page again", () -> "artist".equals(ItemDetailTest.text(activity, R.id.text_name)));
		click(activity.findViewById(android.R.id.content), R.id.layout_follow);
		waitFor("the unfollow", () -> followers(artist) == 0);

		click(activity.findViewById(android.R.id.content), R.id.image_block);
		// The block icon raises a list dialog; the test picks its first item and lets the main
		// looper run, so the next dialog is showing before its yes button is pressed.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		// is_block is read from the user detail as the fan sees it, so a value of 1 means the
		// fan's block reached the server.
		waitFor("the block", () -> new JSONObject(ApiClient2.getUserDetail(artist, 0)).getJSONObject("result").getInt("is_block") == 1);
	}

	/** A creator who takes icon requests shows the request link under the icons; it opens the request form. */
	@Test
	public void creatorsPageLinksToTheRequestForm() throws Exception {
		final long artist = signIn("artist");
		postIcon("Blue");
		// openRequest and seedStatus both apply to the artist, who is still signed in, so the
		// artist's page shows as a creator who takes icon requests.
		ApiClient2.openRequest("icon");
		server.seedStatus(artist, "creator");
		signIn("fan");
		final BaseActivity activity = show(UserDetailFragment.newInstance(artist));
		waitFor("the request link", () -> activity.findViewById(R.id.text_request_link) != null);
		// The link is looked up inside the icons row (section 1001), because it sits under the
		// icons.
		click(activity.findViewById(1001), R.id.text_request_link);
		assertEquals(RequestMaterialActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/** A creator's own page: ticking the icon box opens icon requests; the request board tab shows the board. */
	@Test
	public void creatorsOwnPageOpensRequests() throws Exception {
		final long artist = signIn("artist");
		server.seedStatus(artist, "creator");
		MyPageFragment page = new MyPageFragment();
		final BaseActivity activity = show(page);
		// The fragment is shown first and then flagged visible to the user, as a pager would do;
		// every test here that opens one's own page uses this order.
		page.setUserVisibleHint(true);
		waitFor("one's own page", () -> "artist".equals(ItemDetailTest.text(activity, R.id.user_name)));
		click(activity.findViewById(android.R.id.content), R.id.request_icon_check);
		// The tick is checked on the server: icon_request in the artist's own user detail becomes
		// 1.
		waitFor("icon requests open", () -> new JSONObject(ApiClient2.getUserDetail(artist, 0)).getJSONObject("result").getInt("icon_request") == 1);
		click(activity.findViewById(android.R.id.content), R.id.title_request_board);
		// Tapping the board title needs no wait, since the tab's visibility changes on the click.
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_request_board_tab).getVisibility());
	}

	@Test
	public void ownPageShowsAvatarAndEditsProfile() throws Exception {
		JsonObject japan = new JsonObject();
		japan.addProperty("country_code", "JP");
		japan.addProperty("name", "Japan");
		// A country row for JP is seeded because the profile below is saved with the country code
		// JP.
		server.seedContent("country", japan);
		signIn("fan");
		// The member's linked twitter account, hidden on the profile.
		ApiClient2.createAccount("twitter", "", "", "tw-fan", "", "", "", "fan_tw");
		SnsLoginPrefs.saveTwitterLogin("tw-fan", "fan_tw", "", "");
		SnsSetting hidden = new SnsSetting();
		hidden.accountType = "twitter";
		hidden.snsName = "fan_tw";
		hidden.isOpen = "0";
		// The profile is saved once before the page opens, so the twitter account starts out
		// hidden; the last assertion checks that the editor's save keeps it hidden.
		ApiClient2.editUserProfile("fan", "JP", 0, "", "", -1, -1, new ArrayList<String>(),
				new ArrayList<SnsSetting>(Collections.singletonList(hidden)), new ArrayList<Long>(),
				new ArrayList<Pair<Long, String>>(), "", -1, -1);
		MyPageFragment page = new MyPageFragment();
		final BaseActivity activity = show(page);
		page.setUserVisibleHint(true);
		waitFor("one's own page", () -> "fan".equals(ItemDetailTest.text(activity, R.id.user_name)));

		click(activity.findViewById(android.R.id.content), R.id.user_image);
		// The avatar opens its enlarged image as a dialog fragment, which is dismissed and the
		// looper run before the edit button is tapped.
		assertNotNull(findDialog(activity, UserImageDialogFragment.class));
		((android.support.v4.app.DialogFragment) findDialog(activity, UserImageDialogFragment.class)).dismiss();
		ShadowLooper.idleMainLooper();

		click(activity.findViewById(android.R.id.content), R.id.btn_edit);
		Intent edit = ItemDetailTest.nextStarted(activity);
		assertEquals(UserEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is built from the very intent the page started, so it gets the page's extras.
		final UserEditActivity editor = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
		waitFor("the profile form", () -> "fan".equals(((EditText) editor.findViewById(R.id.name_text).findViewById(R.id.description_item)).getText().toString()));
		// A gallery hands over a picture as a file address, then a later choice is cancelled: the picture stays.
		resolvesTo(new Intent(Intent.ACTION_PICK).setType("image/*"), "com.example.gallery", "com.example.gallery.Pick", "Gallery");
		java.io.File photo = new java.io.File(editor.getFilesDir(), "photo.png");
		java.nio.file.Files.write(photo.toPath(), png());
		// Two rounds: the first returns the saved file's Uri with RESULT_OK, the second returns no
		// data with RESULT_CANCELED; each round opens the picture menu and takes its second entry.
		for (Intent picked : new Intent[] {new Intent().setData(android.net.Uri.fromFile(photo)), null}) {
			click(editor.findViewById(android.R.id.content), R.id.user_image_view);
			ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
			items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
			Shadows.shadowOf(editor).receiveResult(ItemDetailTest.nextStarted(editor),
					picked == null ? android.app.Activity.RESULT_CANCELED : android.app.Activity.RESULT_OK, picked);
		}
		assertTrue(photo.exists());
		((EditText) editor.findViewById(R.id.name_text).findViewById(R.id.description_item)).setText("fanatic");
		editor.findViewById(R.id.edit_button).performClick();
		// The saved name is read back from the server, while the fan is the signed-in member.
		waitFor("the saved profile", () -> "fanatic".equals(name(ApiClient2.getUserDetail(jp.obtenor.app.cocoppa.analytics.UserPrefs.getUserId(), 0))));
		waitFor("the done message", () -> editor.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		((android.support.v4.app.DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.button).performClick();
		// Pressing the done message's button closes the editor with RESULT_OK.
		assertTrue(editor.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
		// Saving the profile keeps the twitter account hidden.
		assertEquals(0, new JSONObject(ApiClient2.getUserDetail(jp.obtenor.app.cocoppa.analytics.UserPrefs.getUserId(), 0))
				.getJSONObject("result").getJSONObject("account").getJSONArray("lists").getJSONObject(1).getInt("is_open"));
	}

	/** The member's avatar, enlarged, shows again when the system makes the screen anew (a restored process). */
	@Test
	public void avatarDialogShowsAgainOnARecreatedScreen() throws Exception {
		ActivityController<Host> screen = tappedOnAMembersPageAndRecreated(R.id.image_avatar);
		// The avatar is tapped before the recreate, so this checks that the restored dialog
		// fragment shows its dialog again.
		assertTrue(((android.support.v4.app.DialogFragment) findDialog(screen.get(), UserImageDialogFragment.class)).getDialog().isShowing());
	}

	/** The member's profile popup shows the same member again when the system makes the screen anew. */
	@Test
	public void profilePopupShowsAgainOnARecreatedScreen() throws Exception {
		ActivityController<Host> screen = tappedOnAMembersPageAndRecreated(R.id.layout_popup);
		// The popup's name field must show the artist after the recreate, so it was not built
		// empty.
		android.app.Dialog popup = ((android.support.v4.app.DialogFragment) findDialog(screen.get(), UserPopupDialogFragment.class)).getDialog();
		assertEquals("artist", ((TextView) popup.findViewById(R.id.popup_user_text_name)).getText().toString());
	}

	/** Opens a member's page, taps the given view of it, then the system makes the screen anew. */
	ActivityController<Host> tappedOnAMembersPageAndRecreated(int view) throws Exception {
		final long artist = signIn("artist");
		// The Host activity is built through a controller so that the same screen can be recreated
		// later.
		final ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
		screen.get().nextFragment(UserDetailFragment.newInstance(artist));
		waitFor("the member's page", () -> "artist".equals(ItemDetailTest.text(screen.get(), R.id.text_name)));
		click(screen.get().findViewById(android.R.id.content), view);
		// The screen is recreated after the tap, then the main looper runs so that restored
		// fragments finish attaching before the caller looks for them.
		screen.recreate();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** The member's image, enlarged, shows once its download ends even when the system made the screen anew meanwhile. */
	@Test
	public void enlargedImageRecreatedWhileLoadingShowsIt() throws Exception {
		PausedExecutorService downloads = new PausedExecutorService();
		// AsyncTask work now goes to a paused executor, so the download stays pending until runAll
		// and the recreate happens while it is still loading.
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		String image = server.seedFile("avatar.png", png());
		ActivityController<UserImageExpansionActivity> screen = Robolectric.buildActivity(UserImageExpansionActivity.class,
				UserImageExpansionActivity.init(RuntimeEnvironment.getApplication(), image, "artist", "artist")).setup();
		screen.recreate();
		// runAll finishes the download; idling the main looper then delivers its result to the
		// recreated screen.
		downloads.runAll();
		ShadowLooper.idleMainLooper();
		// The PNG from png() is expected to draw blue, which shows checks on the screen's image
		// view.
		assertTrue(shows((ImageView) screen.get().findViewById(R.id.user_image), Color.BLUE));
	}

	/** The member's image, handed over as a picture and enlarged, shows again when the system makes the screen anew. */
	@Test
	public void enlargedPictureShowsAgainOnARecreatedScreen() throws Exception {
		android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(png(), 0, png().length);
		ActivityController<UserImageExpansionActivity> screen = Robolectric.buildActivity(UserImageExpansionActivity.class,
				UserImageExpansionActivity.init(RuntimeEnvironment.getApplication(), picture, "artist", "artist")).setup();
		screen.recreate();
		ImageView image = (ImageView) screen.get().findViewById(R.id.user_image);
		// Beyond showing blue, the drawable's bitmap must not be recycled after the recreate.
		assertTrue(shows(image, Color.BLUE) && !((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}

	/** Signed out, one's own page offers sign-up; keys and a screen reader reach none of the member's parts. */
	@Test
	public void signedOutPageReachesNoMembersPart() throws Exception {
		// No member is signed in here, so the page is in its signed-out state.
		MyPageFragment page = new MyPageFragment();
		final BaseActivity activity = show(page);
		page.setUserVisibleHint(true);
		ShadowLooper.idleMainLooper();
		// Focusables gathered for a downward move approximate what key navigation can reach.
		java.util.List<android.view.View> focusables = activity.getWindow().getDecorView().getFocusables(android.view.View.FOCUS_DOWN);
		assertTrue(focusables.contains(activity.findViewById(R.id.btn_entry)));
		for (int id : new int[] {R.id.box, R.id.btn_edit, R.id.txt_follows, R.id.txt_follower, R.id.title_edito}) {
			// Each member view must be neither a focus target nor shown, so a screen reader skips
			// it as well.
			assertTrue(!focusables.contains(activity.findViewById(id)) && !activity.findViewById(id).isShown());
		}
	}

	/**
	 * Searches the activity's fragments and then each one's direct child fragments, and returns
	 * the first that is an instance of the type, or null when none is; fragments nested deeper are
	 * not searched. The result is an Object, so callers cast it.
	 */
	static Object findDialog(BaseActivity activity, Class<?> type) {
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
			for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
				if (type.isInstance(c)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Reads follower_num from the user detail as the signed-in member sees it.
	 */
	static long followers(long member) throws Exception {
		return new JSONObject(ApiClient2.getUserDetail(member, 0)).getJSONObject("result").getLong("follower_num");
	}

	/**
	 * Takes the raw user detail JSON text and returns result.name.
	 */
	static String name(String detail) throws Exception {
		return new JSONObject(detail).getJSONObject("result").getString("name");
	}
}
