/*
 * Follows one comment thread on an icon's detail page. A painter posts the icon and a friend
 * comments through the API. A viewer then opens the page, reads that comment, posts one and
 * deletes it. Server state is read with comments() and the screen with rows(), and the waits
 * require both to agree. list() lays the ListView out at a fixed size so getChildAt returns real
 * row views.
 */
package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.page.comment.CommentListFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: comments on an item: read, post, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends PagesTestSupport {

	@Test
	public void commentIsPostedReadAndDeleted() throws Exception {
		signIn("painter");
		final long icon = postIcon("Blue");
		signIn("friend");
		ApiClient2.createComment("icon", icon, -1, "Lovely");
		// The existing comment belongs to another user, so the viewer should see no delete control
		// on it.
		signIn("viewer");
		final BaseActivity activity = show(IconDetailFragment.openItemPage(icon));
		// The icon's title "Blue" showing in the name field marks the page as loaded.
		waitFor("the icon's page", () -> "Blue".equals(ItemDetailTest.text(activity, R.id.userName_textView)));

		click(activity.findViewById(android.R.id.content), R.id.comment_button);
		// The container must be the comment list before rows() is trusted; rows() returns -1 until
		// the list and its adapter exist.
		waitFor("the comment list", () -> activity.getSupportFragmentManager().findFragmentByTag("container") instanceof CommentListFragment
				&& rows(activity) == 1);
		// Child 0 is the header, so the first comment sits at child 1.
		assertEquals("Lovely", ((TextView) list(activity).getChildAt(1).findViewById(R.id.comment)).getText().toString());

		type(activity.findViewById(android.R.id.content), R.id.edt_comment, "Nice colour");
		click(activity.findViewById(android.R.id.content), R.id.send_container);
		// The server count and the on-screen rows are both checked, so a post that only reaches
		// one side keeps the wait going.
		waitFor("the new comment", () -> comments(icon) == 2 && rows(activity) == 2);

		View mine = list(activity).getChildAt(2);
		assertEquals("Nice colour", ((TextView) mine.findViewById(R.id.comment)).getText().toString());
		// The friend's comment hides its delete control, while the viewer's own row at child 2
		// offers one.
		assertEquals(View.GONE, list(activity).getChildAt(1).findViewById(R.id.delete).getVisibility());
		mine.findViewById(R.id.delete).performClick();
		// Idling the main looper lets the posted dialog transaction commit, so
		// findFragmentByTag("dialog") finds the confirmation.
		ShadowLooper.idleMainLooper();
		DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		confirm.getDialog().findViewById(R.id.btn_ack).performClick();
		waitFor("the comment to be gone", () -> comments(icon) == 1 && rows(activity) == 1);
	}

	static ListView list(BaseActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A ListView only creates child views during layout. A 480 by 4000 exact size gives room
		// for every row, so child index equals adapter position, and each call lays out again to
		// pick up new rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** Comment rows in the list (header and footer aside). */
	static int rows(BaseActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A missing list or adapter gives -1, so waits for 1 or 2 rows stay false until loading is
		// done. For example, an adapter count of 3 means one comment.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	static int comments(long icon) throws Exception {
		// The result's count comes from the server rather than the screen, so the delete check
		// does not depend on the list's layout.
		return new JSONObject(ApiClient2.searchComments("icon", icon, 1, 20)).getJSONObject("result").getInt("count");
	}
}
