/*
 * Robolectric tests that drive the search screens against seeded server data: the detailed icon
 * search with word, colour and tag filters, the like-based ranking and its tabs, an empty legend
 * search, the search top's horizontal lists, menu and coach tips, and the widget list. Each test
 * seeds members, items, likes or colours, shows a fragment or activity, then polls with waitFor
 * until the asynchronous load reaches the views. It then asserts on adapter contents and on the
 * fragment that a tap puts in front. The private helpers at the end seed widgets and colours and
 * find tiles, grids and result items.
 */
package jp.obtenor.app.cocoppa.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.WrapperListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MainTopFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.RankItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.webview.WebViewActivity;
import jp.obtenor.app.cocoppa.widget.CCTagView;
import jp.obtenor.app.cocoppa.widget.CoachDialog;
import jp.obtenor.app.customviews.WrapLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BrowseTestSupport {

	/**
	 * The icon search by a word, a colour and a tag lists only the icons that match all three, and
	 * tapping one opens its page.
	 */
	@Test
	public void findsIconsByWordColourAndTagAndOpensOne() throws Exception {
		// Ids 1 and 2 match the last argument passed to item below, so the icons carry one of
		// these two colours.
		colour(1, "0000ff");
		colour(2, "ff0000");
		long painter = member("painter");
		// Of the four icons only Blue cat passes all three filters: Red cat fails the colour, Blue
		// cat drawing lacks the cat tag, and Blue dog lacks the word cat, so each other icon is
		// shut out by one filter alone.
		long blueCat = item("icon", painter, "Blue cat", "cat pet", 1);
		item("icon", painter, "Red cat", "cat pet", 2);
		item("icon", painter, "Blue cat drawing", "drawing", 1);
		item("icon", painter, "Blue dog", "dog pet", 1);

		BaseActivity host = show(SearchDetailFragment.newInstance());
		final ViewPager pager = (ViewPager) current(host).getView().findViewById(R.id.pager);
		// The detailed search hosts its pages in a ViewPager; the wait lets all four pages attach,
		// and page 0 is the icon search form.
		waitFor("the search pages", () -> pager.getChildCount() == 4);
		View icons = pager.getChildAt(0);

		((EditText) icons.findViewById(R.id.edit_text)).setText("cat");
		ViewGroup colours = (ViewGroup) icons.findViewById(R.id.color_layout);
		// One swatch per seeded colour; tapping the first must select the colour with id 1, or the
		// single expected result below would not hold.
		assertEquals(2, colours.getChildCount());
		colours.getChildAt(0).findViewById(R.id.layout_color).performClick();

		icons.findViewById(R.id.tag_layout).performClick();
		// The tag picker opens as a dialog fragment tagged dialog, and its window's decor view
		// holds the chips.
		waitFor("the tag dialog", () -> host.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View tagDialog = ((android.support.v4.app.DialogFragment) host.getSupportFragmentManager()
				.findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
		WrapLayout chips = (WrapLayout) tagDialog.findViewById(R.id.wrap);
		// Taps every chip whose text is cat; chips such as pet or drawing stay unselected.
		for (int i = 0; i < chips.getChildCount(); i++) {
			if ("cat".equals(((CCTagView) chips.getChildAt(i)).getText())) {
				chips.getChildAt(i).performClick();
			}
		}
		tagDialog.findViewById(R.id.lin_ok).performClick();
		// Idles the main looper so the dialog's dismissal and the form update run before the
		// search starts.
		ShadowLooper.idleMainLooper();

		// The view with id search_detail_fragment starts the search and puts a result list
		// fragment in front.
		icons.findViewById(R.id.search_detail_fragment).performClick();
		Fragment results = current(host);
		assertTrue(results instanceof BaseListFragment);
		final StaggeredGridView grid = (StaggeredGridView) results.getView().findViewById(R.id.list_view);
		// found gives an empty list while the adapter is null or holds only blanks, so the wait
		// ends when a real result arrives; exactly one must.
		waitFor("the results", () -> !found(grid).isEmpty());
		List<SearchItem> found = found(grid);
		assertEquals(1, found.size());
		assertEquals(blueCat, found.get(0).getId());

		// The grid's adapter wraps the inner one, so positions are looked up in the inner adapter;
		// the scan ends because the assertion above proved blueCat is there.
		ListAdapter adapter = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
		int at = 0;
		while (((SearchItem) adapter.getItem(at)).getId() != blueCat) {
			at++;
		}
		// A fresh row (null convertView) is built for that position and its icon tapped, which
		// must open the icon's page.
		adapter.getView(at, null, grid).findViewById(R.id.item_icon).performClick();
		Fragment page = current(host);
		assertTrue(page instanceof IconDetailFragment);
	}

	/** The ranking lists icons by likes, its user tab ranks their maker first, and a row opens its item. */
	@Test
	public void ranksIconsByLikesAndUsersAndOpensOne() throws Exception {
		long painter = member("painter");
		long a = item("icon", painter, "A", "", 0);
		long b = item("icon", painter, "B", "", 0);
		long c = item("icon", painter, "C", "", 0);
		// Two members like b and one likes a, so b has 2 likes, a 1 and c 0, giving the expected
		// order b, a, c.
		signIn("liker1");
		ApiClient2.createLike("icon", b, -1);
		ApiClient2.createLike("icon", a, -1);
		signIn("liker2");
		ApiClient2.createLike("icon", b, -1);

		final SearchRankFragment ranking = SearchRankFragment.newInstance("icon");
		BaseActivity host = show(ranking);
		final ListView list = (ListView) ranking.getView().findViewById(R.id.listview);
		waitFor("the icon ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(b, ((RankItem) list.getAdapter().getItem(0)).id);
		assertEquals(a, ((RankItem) list.getAdapter().getItem(1)).id);
		assertEquals(c, ((RankItem) list.getAdapter().getItem(2)).id);

		// tab_4 is the user ranking; only painter made items, so its first row's userId must be
		// painter once it loads.
		ranking.getView().findViewById(R.id.tab_4).performClick();
		waitFor("the user ranking", () -> list.getAdapter().getCount() > 0
				&& ((RankItem) list.getAdapter().getItem(0)).userId == painter);

		ranking.getView().findViewById(R.id.tab_1).performClick();
		waitFor("the icon ranking again", () -> list.getAdapter().getCount() == 3
				&& ((RankItem) list.getAdapter().getItem(0)).id == b);
		// The row's layout_main opens the item; idling the looper lets the fragment transaction
		// commit before the check.
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_main).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(current(host) instanceof IconDetailFragment);
	}

	/** Leaving the user tab before its ranking answers shows the icon ranking, not the users'. */
	@Test
	public void rankingTabChosenWhileAnotherLoadsShowsItsOwnRanking() throws Exception {
		long painter = member("painter");
		item("icon", painter, "A", "", 0);
		item("icon", painter, "B", "", 0);
		final SearchRankFragment ranking = SearchRankFragment.newInstance("icon");
		show(ranking);
		final ListView list = (ListView) ranking.getView().findViewById(R.id.listview);
		waitFor("the icon ranking", () -> list.getAdapter().getCount() == 2);
		// tab_1 is tapped straight after tab_4 with no wait, so the user ranking can answer after
		// the icon tab is chosen again; the last wait passes only when the list holds the two
		// icons.
		ranking.getView().findViewById(R.id.tab_4).performClick();
		ranking.getView().findViewById(R.id.tab_1).performClick();
		waitFor("the icon ranking again", () -> list.getAdapter().getCount() == 2);
	}

	/** A legend search that finds nothing says so and drops its loading row. */
	@Test
	public void emptyLegendSearchSaysSo() throws Exception {
		// Nothing is seeded, so the legend search answers with no items; the grid gets an adapter
		// once that answer is handled.
		SearchResultFragment legend = SearchResultFragment.newInstance("Content/LegendIconSearch", "Legend", 0);
		show(legend);
		final StaggeredGridView grid = (StaggeredGridView) legend.getView().findViewById(R.id.irg_iconlist);
		waitFor("the empty result", () -> grid.getAdapter() != null);
		assertTrue(texts(legend.getView()).contains(legend.getString(R.string.empty_title)));
		// No footer may remain, since the loading row is a grid footer.
		assertEquals(0, grid.getFooterViewsCount());
	}

	/**
	 * The search top's ranking puts the most liked homescreen first and its newest list the latest
	 * one, and each opens its page.
	 */
	@Test
	public void topRanksAndListsNewestHomescreensAndOpensThem() throws Exception {
		// Marking both tips shown keeps any CoachDialog from opening over the search top, unlike
		// in topTipsComeOneATap.
		CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.ALLY);
		CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.TOP);
		long painter = member("painter");
		// older is seeded first and gets the only like, so it leads the ranking, while newer,
		// seeded later, leads the newest list.
		long older = item("hs", painter, "Older", "", 0);
		long newer = item("hs", painter, "Newer", "", 0);
		signIn("liker");
		ApiClient2.createLike("hs", older, -1);

		BaseActivity host = show(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
		// The horizontal lists exist only after the top loads, so the wait checks the list view
		// first and then that its tile row has children.
		waitFor("the search top", () -> host.findViewById(R.id.horizontal_rank_hss) != null
				&& tiles(host, R.id.horizontal_rank_hss).getChildCount() > 0);
		assertEquals(older, opened(host, R.id.horizontal_rank_hss));
		// Back closes the homescreen page that opened left in front and returns to the search top.
		host.onBackPressed();
		waitFor("the search top again", () -> host.findViewById(R.id.horizontal_new_hss) != null
				&& tiles(host, R.id.horizontal_new_hss).getChildCount() > 0);
		assertEquals(newer, opened(host, R.id.horizontal_new_hss));
	}

	/** The search top's menu holds Search and Post; Search opens the detailed search. */
	@Test
	public void topMenuOpensTheSearch() throws Exception {
		CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.ALLY);
		CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.TOP);
		BaseActivity host = show(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
		// Rebuilding the options menu and idling the looper makes the shadow hold the menu before
		// it is read.
		host.invalidateOptionsMenu();
		ShadowLooper.idleMainLooper();
		Menu menu = shadowOf(host).getOptionsMenu();
		assertNotNull(menu.findItem(R.id.post_menu));
		menu.performIdentifierAction(R.id.search_menu, 0);
		assertTrue(current(host) instanceof SearchDetailFragment);
	}

	/** The search top's tips come one a tap: a quick second tap on a tip skips none. */
	@Test
	public void topTipsComeOneATap() throws Exception {
		show(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
		waitFor("the first tip", () -> ShadowDialog.getLatestDialog() instanceof CoachDialog);
		View first = ShadowDialog.getLatestDialog().findViewById(R.id.root_view);
		// Two taps in a row on one tip; the second must not skip ahead, which the final check
		// proves by finding the ally text in the newest dialog.
		first.performClick();
		first.performClick();
		waitFor("the next tip", () -> ShadowDialog.getLatestDialog().findViewById(R.id.root_view) != first);
		ShadowLooper.idleMainLooper();
		assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.root_view))
				.contains(first.getContext().getString(R.string.coach_ally_text)));
	}

	/** Taps a horizontal list's first tile and returns the homescreen whose page opens. */
	private static long opened(BaseActivity host, int list) {
		// The opened HsDetailFragment keeps the homescreen id in its _target_hs_id_ argument,
		// which is returned for comparison with the seeded id.
		tiles(host, list).getChildAt(0).findViewById(R.id.wp).performClick();
		Fragment page = current(host);
		assertTrue(page instanceof HsDetailFragment);
		return page.getArguments().getLong("_target_hs_id_");
	}

	/** A horizontal list's row of tiles (its material layout, pinned as user_detail_fragment). */
	private static ViewGroup tiles(BaseActivity host, int list) {
		// Callers must wait until the list exists; otherwise the outer findViewById gives null and
		// this throws.
		return (ViewGroup) host.findViewById(list).findViewById(R.id.user_detail_fragment);
	}

	/**
	 * The widget list shows each tab's widgets only, the battery tab loads when chosen, and a
	 * widget opens its link.
	 */
	@Test
	public void listsWidgetsByTabAndOpensOne() throws Exception {
		// One widget per category: tab 0 must show only the clock and tab 2 only the battery
		// widget.
		widget("Round clock", "ccpl_widget_clock", "http://example.com/clock");
		widget("Big battery", "ccpl_widget_battery", "http://example.com/battery");

		SearchCcphWidgetActivity activity = Robolectric.buildActivity(SearchCcphWidgetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchCcphWidgetActivity.class)).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// A page's view id equals its tab index, so findViewById(0) is the first tab's page; the
		// wait also needs exactly one widget in its inner adapter.
		waitFor("the clock widgets", () -> pager.findViewById(0) != null
				&& ((WrapperListAdapter) grid(pager, 0).getAdapter()).getWrappedAdapter().getCount() == 1);

		// The battery page loads only when its tab is chosen, so the wait follows the tap.
		activity.findViewById(R.id.tab_button_index_2).performClick();
		waitFor("the battery widgets", () -> ((WrapperListAdapter) grid(pager, 2).getAdapter()).getWrappedAdapter().getCount() == 1);
		ListAdapter batteries = ((WrapperListAdapter) grid(pager, 2).getAdapter()).getWrappedAdapter();
		batteries.getView(0, null, grid(pager, 2)).findViewById(R.id.image).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		// The URL need only start with the seeded click_url, allowing text after it.
		assertTrue(opened.getStringExtra("key_url").startsWith("http://example.com/battery"));
	}

	private void widget(String name, String category, String clickUrl) {
		JsonObject w = new JsonObject();
		w.addProperty("name", name);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		// The image is an 8 by 8 PNG stored through seedFile, and the value seedFile returns
		// becomes the image property.
		w.addProperty("image", server.seedFile(name + ".png", png.toByteArray()));
		w.addProperty("widget_category", category);
		w.addProperty("click_url", clickUrl);
		server.seedItem("widget", w);
	}

	private static StaggeredGridView grid(ViewPager pager, int tab) {
		// Throws if the page for that tab is not attached yet, as findViewById then returns null.
		return (StaggeredGridView) pager.findViewById(tab).findViewById(R.id.grid_view);
	}

	/** A colour of the search's colour list. */
	private void colour(long id, String code) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("name", code);
		// The hex code serves as both name and color_code; target_type puts the colour in the icon
		// search's list.
		c.addProperty("color_code", code);
		c.addProperty("target_type", "icon");
		server.seedContent("color", c);
	}

	/** The items the result list shows (without the blanks that fill its last row). */
	static List<SearchItem> found(StaggeredGridView grid) {
		List<SearchItem> out = new ArrayList<SearchItem>();
		ListAdapter adapter = grid.getAdapter();
		// Keeps SearchItem entries with a non-zero id: an adapter holding item 5, item 9 and a
		// blank with id 0 gives items 5 and 9, and a null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof SearchItem && ((SearchItem) o).getId() != 0) {
				out.add((SearchItem) o);
			}
		}
		return out;
	}
}
