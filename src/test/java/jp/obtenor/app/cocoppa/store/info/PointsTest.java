/*
 * Checks the points screens against the seeded server: the balance and its history in
 * StoreInfoActivity, the menu surviving a recreate, and two buying attempts on
 * PurchasePointActivity. Each buying test seeds one onetime offer of 100 points for 120 and waits
 * for its button to be enabled. It then checks that the balance stays at the seeded 50, both on
 * screen and through the API client. The second attempt binds PayingStore for the billing bind
 * intent so that a payment screen is requested, then feeds a purchase result back by hand.
 */
package jp.obtenor.app.cocoppa.store.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.store.StoreTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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
		// The purchase tab lists points received, and the single seeded grant of 300 is its one
		// row.
		click(history.getView(), R.id.purchase_tab);
		ListView list = (ListView) history.getView().findViewById(R.id.listview);
		waitFor("the points received", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertEquals("300", ((TextView) history.getView().findViewById(R.id.points_view)).getText().toString());

	}

	@Test
	public void aTurnedScreenKeepsOneMenu() throws Exception {
		signIn("turner");
		ActivityController<StoreInfoActivity> screen = Robolectric.buildActivity(StoreInfoActivity.class).setup();
		// recreate runs the destroy and rebuild that a turned screen causes, and a root container
		// with one child shows the menu was not added a second time.
		screen.recreate();
		assertEquals(1, ((ViewGroup) screen.get().findViewById(jp.obtenor.app.ccplcommon.R.id.root)).getChildCount());
	}

	@Test
	public void theStoreAnswersUnpaidSoNoPointsAreBought() throws Exception {
		long me = signIn("buyer");
		server.seedPoints(me, 50);
		// There is one offer in the point menu, so the one-time container is expected to hold one
		// child.
		server.seedContent("point_menu", offer());

		StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		click(info.getWindow().getDecorView(), R.id.buy_point_button);
		// The buy button only records the started intent, so the purchase activity is built from
		// it.
		Intent buy = Shadows.shadowOf(info).getNextStartedActivity();
		PurchasePointActivity screen = Robolectric.buildActivity(PurchasePointActivity.class, buy).setup().get();
		LinearLayout offers = (LinearLayout) screen.findViewById(R.id.oneTimeContainer);
		waitFor("the offers", () -> offers.getChildCount() == 1);
		Button button = (Button) offers.getChildAt(0).findViewById(R.id.purchase_btn);
		// Waiting for the button to be enabled is waiting for the billing side's answer.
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

	@Test
	public void aPaymentTheServerCannotConfirmAddsNoPoints() throws Exception {
		long me = signIn("payer");
		server.seedPoints(me, 50);
		server.seedContent("point_menu", offer());
		// the test's own store: it lets the purchase through (the stand-in never does)
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), new PayingStore());
		PurchasePointActivity screen = Robolectric.buildActivity(PurchasePointActivity.class).setup().get();
		LinearLayout offers = (LinearLayout) screen.findViewById(R.id.oneTimeContainer);
		waitFor("the offers", () -> offers.getChildCount() == 1);
		Button button = (Button) offers.getChildAt(0).findViewById(R.id.purchase_btn);
		waitFor("the store's answer", button::isEnabled);

		button.performClick();
		// PayingStore returned a buy intent, so the screen asked to start it, and the shadow
		// records that request instead of showing anything.
		assertNotNull(Shadows.shadowOf(screen).getLastIntentSenderRequest());
		// The purchase data is shaped as the billing service returns it, and its developer payload
		// carries the offer's point and price values and the member id.
		JSONObject paid = new JSONObject().put("orderId", "o1").put("packageName", screen.getPackageName())
				.put("productId", "points_100").put("purchaseTime", "1").put("purchaseState", "0")
				.put("developerPayload", "100/" + me + "/120/120").put("purchaseToken", "t1");
		// The result is delivered straight to onActivityResult because no payment screen really
		// ran, and the signature sent is the plain string "unsigned".
		screen.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", paid.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "unsigned"));
		// The button is enabled again once the server has answered the purchase.
		waitFor("the server's answer", button::isEnabled);
		assertEquals("50", ((TextView) screen.findViewById(R.id.amount)).getText().toString());
		// The server also still reports 50, so the unconfirmed payment added nothing.
		assertEquals(50, new JSONObject(ApiClient2.getPointAmount()).getJSONObject("result").getInt("amount"));
	}

	/**
	 * Builds one onetime offer, 100 points for a price of 120, with the fields the point menu
	 * content carries.
	 */
	private static JsonObject offer() {
		JsonObject offer = new JsonObject();
		offer.addProperty("type", "onetime");
		offer.addProperty("product_id", "points_100");
		offer.addProperty("point", "100");
		offer.addProperty("price", "120");
		offer.addProperty("weighting", "0");
		offer.addProperty("memo", "");
		return offer;
	}

	/** A store that sells: every purchase gets a payment screen. */
	private static class PayingStore extends IInAppBillingService.Stub {
		/**
		 * 0 is the billing API's OK response code, and every method here answers with it.
		 */
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			// A PendingIntent to an empty intent is enough for the screen to start it for a
			// result.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
					PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			// No owned purchases are reported, and the signature list is empty to match.
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token) {
			return 0;
		}
	}

	private static Fragment shown(StoreInfoActivity host) {
		// This is the same settling as in StoreTest's helper: run posted work, commit fragment
		// transactions, then read the root container.
		ShadowLooper.idleMainLooper();
		host.getSupportFragmentManager().executePendingTransactions();
		return host.getSupportFragmentManager().findFragmentById(jp.obtenor.app.ccplcommon.R.id.root);
	}
}
