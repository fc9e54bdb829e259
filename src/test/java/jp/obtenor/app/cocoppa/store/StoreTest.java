/*
 * Drives the store screens inside Robolectric, using themes seeded by the shared kisekae helper.
 * It covers the top list and its banner, a theme's detail with its preview and icon detail, the
 * ranking on the main top screen's store tab, and the lists reached from special and shop links.
 * Themes are seeded while a seller is signed in, and a last signIn makes the visitor the acting
 * member. The shown helper settles the main looper and pending fragment transactions before it
 * reads the root container, so each step reads the fragment its navigation put there.
 */
package jp.obtenor.app.cocoppa.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.obtenor.app.cocoppa.MainTopFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.Kisekae;
import jp.obtenor.app.cocoppa.store.info.StoreInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The store: its top list, a theme's detail and enlarged preview, a special, a shop's and the theme list. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends StoreTestSupport {

	/**
	 * Two themes by one seller: Forest at 100, then Ocean at 200, which counts as the newest
	 * because it is made second.
	 */
	@Test
	@Config(qualifiers = "w360dp-h760dp") // a phone's screen: the list shows below the banner
	public void theTopListsThemesAndOpensOnesDetailAndPreview() throws Exception {
		long shop = signIn("atelier");
		kisekae(shop, "Forest", 100);
		kisekae(shop, "Ocean", 200);
		signIn("visitor");
		StoreInfoActivity host = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		StoreTopFragment top = openTop(host);
		ListView list = ((PullToRefreshListView) top.getView().findViewById(R.id.list_cocolabo)).getRefreshableView();
		// Waits for both themes, counting only the adapter's items and not its header and footer
		// views.
		waitFor("the themes", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertTrue(top.getView().findViewById(R.id.button_banner).isEnabled());

		// the newest theme is in the banner: its button opens the detail
		click(top.getView(), R.id.button_banner);
		// The banner leads to Ocean, the second theme made, with its seller's name and its price
		// of 200.
		KisekaeDetailFragment detail = (KisekaeDetailFragment) shown(host);
		waitFor("the detail", () -> "Ocean".contentEquals(((TextView) detail.getView().findViewById(R.id.title_text)).getText()));
		assertEquals("atelier", ((TextView) detail.getView().findViewById(R.id.cp_name_text)).getText().toString());
		assertEquals("200", ((TextView) detail.getView().findViewById(R.id.price_text)).getText().toString());

		click(detail.getView(), R.id.home_image);
		// The home image starts the enlarged preview for a result, and the shadow only records
		// that start, so the preview activity is built from the recorded intent.
		Intent preview = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(KisekaeExpansionActivity.class.getName(), preview.getComponent().getClassName());
		KisekaeExpansionActivity expansion = Robolectric.buildActivity(KisekaeExpansionActivity.class, preview).setup().get();
		waitFor("the preview", () -> expansion.findViewById(R.id.preview_container).getVisibility() == View.VISIBLE);
		assertEquals("200", ((TextView) expansion.findViewById(R.id.text_price)).getText().toString());

		// one of the theme's icons opens its own detail
		GridView icons = (GridView) detail.getView().findViewById(R.id.icon_grid);
		// There are two icons, since kisekae seeds two icon parts for every theme.
		assertEquals(2, icons.getAdapter().getCount());
		icons.getAdapter().getView(0, null, icons).findViewById(R.id.icon_image).performClick();
		Fragment part = shown(host);
		assertTrue(part instanceof StoreDetailFragment);
		// Each part is named after its theme and its kind, so Ocean's first icon is titled "Ocean
		// icon".
		waitFor("the icon", () -> "Ocean icon".contentEquals(((TextView) part.getView().findViewById(R.id.title_text)).getText()));
		assertEquals("atelier", ((TextView) part.getView().findViewById(R.id.detail_cpname_text)).getText().toString());

		// back on the top, the list shows its rows again, and again when sorted anew
		host.onBackPressed();
		host.onBackPressed();
		View again = shown(host).getView();
		ListView back = ((PullToRefreshListView) again.findViewById(R.id.list_cocolabo)).getRefreshableView();
		// This counts laid-out children rather than adapter items, so it proves the rows are drawn
		// again and not only loaded.
		waitFor("the top's rows", () -> back.getChildCount() > back.getHeaderViewsCount());
		click(again, R.id.btn_new);
		waitFor("the newest first", () -> back.getChildAt(back.getHeaderViewsCount()) != null
				&& "Ocean".contentEquals(((TextView) back.getChildAt(back.getHeaderViewsCount()).findViewById(R.id.text_title)).getText()));
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void theTopListShowsUnderATallBanner() throws Exception {
		kisekae(signIn("atelier"), "Tower", 100);
		// The banner's drawable is later checked against this picture's 891 px height.
		server.seedFile("Tower-home.png", png(411, 891)); // the banner's home preview, as tall as the screen
		signIn("visitor");
		StoreInfoActivity host = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		StoreTopFragment top = openTop(host);
		ImageView banner = (ImageView) top.getView().findViewById(R.id.image_banner);
		ListView list = ((PullToRefreshListView) top.getView().findViewById(R.id.list_cocolabo)).getRefreshableView();
		// Picasso hands its pictures over in batches, 200 ms apart
		waitFor("the tall banner", () -> { ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS); return banner.getDrawable().getIntrinsicHeight() == 891; });
		// A positive list height with a row beyond the headers shows the list still gets space
		// below the tall banner.
		waitFor("the row under it", () -> list.getHeight() > 0 && list.getChildCount() > list.getHeaderViewsCount());
	}

	@Test
	public void theRankingPutsTheMostBoughtThemeFirst() throws Exception {
		long shop = signIn("atelier");
		long forest = kisekae(shop, "Forest", 100);
		long ocean = kisekae(shop, "Ocean", 200);
		// The buyer gets 100 points, exactly Forest's price, and buys Forest through the API
		// client, so Forest is the only theme with a sale.
		server.seedPoints(signIn("buyer"), 100);
		ApiClient2.purchaseStore(forest);
		signIn("visitor");
		AppPrefs.setGdprPopup(true);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		MainTopFragment main = MainTopFragment.newInstance(MainTopFragment.Tab.TOP);
		host.nextFragment(main);
		// Runs the posted work so that the main top fragment and its tabs exist before the store
		// tab is clicked.
		ShadowLooper.idleMainLooper();
		// the top screen's store tab
		click(host.getWindow().getDecorView(), R.id.other);
		// The store top is taken from the child fragments at the OTHER tab's position, which
		// relies on the child list keeping tab order.
		StoreTopFragment top = (StoreTopFragment) main.getChildFragmentManager().getFragments().get(MainTopFragment.Tab.OTHER.ordinal());
		ListView list = ((PullToRefreshListView) top.getView().findViewById(R.id.list_cocolabo)).getRefreshableView();
		waitFor("the ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// With one sale against none, Forest heads the ranking even though Ocean is newer.
		assertEquals(forest, ((Kisekae) list.getAdapter().getItem(list.getHeaderViewsCount())).id);

		click(top.getView(), R.id.btn_new);
		waitFor("the newest first", () -> ((Kisekae) list.getAdapter().getItem(list.getHeaderViewsCount())).id == ocean);
	}

	@Test
	public void aSpecialAShopAndTheThemeListShowTheirThemes() throws Exception {
		long shop = signIn("atelier");
		long forest = kisekae(shop, "Forest", 100);
		kisekae(shop, "Ocean", 200);
		// A second seller's theme makes three themes in all, two of them from atelier.
		kisekae(signIn("studio"), "Desert", 50);
		JsonObject special = new JsonObject();
		special.addProperty("image", image("special.png", 0xff336699));
		JsonArray items = new JsonArray();
		items.add(forest);
		special.add("items", items);
		// The special lists only Forest, so its list below should hold one item.
		long specialId = server.seedContent("special", special);
		signIn("visitor");
		StoreInfoActivity host = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();

		// showPageFromUrl opens each page from its link, with the seeded id passed as the id query
		// parameter.
		host.showPageFromUrl("cocoppa://cocoppa/store_special?id=" + specialId, "");
		ListView specialList = listOf(shown(host), R.id.list_cocolabo);
		waitFor("the special", () -> specialList.getAdapter().getCount() - specialList.getHeaderViewsCount() - specialList.getFooterViewsCount() == 1);

		host.showPageFromUrl("cocoppa://cocoppa/store_cp?id=" + shop, "");
		ListView shopList = listOf(shown(host), R.id.pull_refresh_list);
		waitFor("the shop", () -> shopList.getAdapter().getCount() - shopList.getHeaderViewsCount() - shopList.getFooterViewsCount() == 2);

		host.nextFragment(KisekaeListFragment.newInstance("character", "new"));
		ListView all = listOf(shown(host), R.id.listView1);
		waitFor("every theme", () -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 3);
		// The list binds a reused row as it scrolls.
		View row = all.getAdapter().getView(all.getHeaderViewsCount(), null, all);
		// Passing the first row as the convert view makes the adapter rebind it for the second
		// item; the test only needs this to run without an exception.
		all.getAdapter().getView(all.getHeaderViewsCount() + 1, row, all);
	}

	static Fragment shown(StoreInfoActivity host) {
		// Idling runs posted work and executePendingTransactions commits queued fragment
		// transactions, so the root container holds the fragment from the latest navigation.
		ShadowLooper.idleMainLooper();
		host.getSupportFragmentManager().executePendingTransactions();
		return host.getSupportFragmentManager().findFragmentById(jp.obtenor.app.ccplcommon.R.id.root);
	}

	private static ListView listOf(Fragment fragment, int id) {
		// Both list ids belong to pull-to-refresh wrappers, and the inner ListView is the one that
		// holds the adapter.
		return ((PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
	}

	/** The store top as the top screen's pager shows it: its tab made visible. */
	private static StoreTopFragment openTop(StoreInfoActivity host) {
		StoreTopFragment top = new StoreTopFragment();
		host.nextFragment(top);
		ShadowLooper.idleMainLooper();
		// Setting the visible hint by hand plays the pager's part once the looper run above has
		// attached the fragment.
		top.setUserVisibleHint(true);
		return top;
	}
}
