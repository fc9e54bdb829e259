package jp.obtenor.app.cocoppa.store.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.store.StoreTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import jp.obtenor.app.cocoppa.network.ApiClient2;

/** Points: the balance and its history, and buying points through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends StoreTestSupport {

	@Test
	public void theBalanceAndItsHistoryShow() throws Exception {
		long me = signIn("saver");
		server.seedPoints(me, 300);
		StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		TextView points = (TextView) info.findViewById(R.id.points_view);
		waitFor("the balance", () -> "300".contentEquals(points.getText()));

		click(info.getWindow().getDecorView(), R.id.history_button);
		Fragment history = shown(info);
		assertTrue(history instanceof PurchaseHistoryFragment);
		click(history.getView(), R.id.purchase_tab);
		ListView list = (ListView) history.getView().findViewById(R.id.listview);
		waitFor("the points received", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertEquals("300", ((TextView) history.getView().findViewById(R.id.points_view)).getText().toString());

	}

	@Test
	public void theStoreAnswersUnpaidSoNoPointsAreBought() throws Exception {
		long me = signIn("buyer");
		server.seedPoints(me, 50);
		JsonObject offer = new JsonObject();
		offer.addProperty("type", "onetime");
		offer.addProperty("product_id", "points_100");
		offer.addProperty("point", "100");
		offer.addProperty("price", "120");
		offer.addProperty("weighting", "0");
		offer.addProperty("memo", "");
		server.seedContent("point_menu", offer);

		StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		click(info.getWindow().getDecorView(), R.id.buy_point_button);
		Intent buy = Shadows.shadowOf(info).getNextStartedActivity();
		PurchasePointActivity screen = Robolectric.buildActivity(PurchasePointActivity.class, buy).setup().get();
		LinearLayout offers = (LinearLayout) screen.findViewById(R.id.oneTimeContainer);
		waitFor("the offers", () -> offers.getChildCount() == 1);
		Button button = (Button) offers.getChildAt(0).findViewById(R.id.purchase_btn);
		waitFor("the store's answer", button::isEnabled);
		assertEquals("50", ((TextView) screen.findViewById(R.id.amount)).getText().toString());

		button.performClick();
		ShadowLooper.idleMainLooper();
		// the stand-in store refuses the sale: no payment screen opens, nothing is bought
		assertNull(Shadows.shadowOf(screen).getLastIntentSenderRequest());
		assertTrue(button.isEnabled());
		assertEquals("50", ((TextView) screen.findViewById(R.id.amount)).getText().toString());
		assertEquals(50, new JSONObject(ApiClient2.getPointAmount()).getJSONObject("result").getInt("amount"));
	}

	private static Fragment shown(StoreInfoActivity host) {
		ShadowLooper.idleMainLooper();
		host.getSupportFragmentManager().executePendingTransactions();
		return host.getSupportFragmentManager().findFragmentById(jp.obtenor.app.ccplcommon.R.id.root);
	}
}
