/*
 * Runs the point-purchase screen: when the user is logged in it binds the Google Play in-app
 * billing service, checks billing support once connected, then loads the point menu from the
 * server and builds one row per monthly subscription and per one-time item. Store prices are
 * fetched on two worker threads and applied on the main thread, while owned purchases are restored
 * and re-sent to the server. A purchase goes from a buy intent through onActivityResult to a
 * server call, whose callback updates the balance and, for one-time items, consumes the purchase.
 * The purchasing flag blocks back and home from the server call until its callback, and a purchase
 * token kept in preferences lets an unconsumed item be consumed on a later attempt.
 */
package jp.obtenor.app.cocoppa.store.info;

import android.app.Activity;
import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.PointMenue;
import jp.obtenor.app.cocoppa.network.gsonmodel.PointMenueMonth;
import jp.obtenor.app.cocoppa.network.gsonmodel.PointMenueOneTime;
import jp.obtenor.app.cocoppa.network.gsonmodel.PointPurchase;
import jp.obtenor.app.cocoppa.network.gsonmodel.PurchaseData;
import jp.obtenor.app.cocoppa.network.gsonmodel.PurchaseProduct;
import jp.obtenor.app.cocoppa.store.info.tasks.PopularInfoTask;
import jp.obtenor.app.cocoppa.store.info.tasks.SearchInfoTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.webview.WebViewActivity;
import jp.obtenor.app.customviews.ScaleImageView;

public class PurchasePointActivity extends BaseActivity implements OnClickListener, ApiCallback {

	/**
	 * Billing response code for success, compared against every RESPONSE_CODE and consume or
	 * support result.
	 */
	public static final Integer RESPONSE_OK = 0;
	public static final Integer ITEM_ONE = 1;
	/**
	 * Billing API version passed to every billing service call.
	 */
	public static final Integer API_VERSION_3 = 3;
	public static final Integer OPTION_FOUR = 4;
	public static final Integer OPTION_FIVE = 5;
	public static final Integer OPTION_SIX = 6;
	public static final Integer OPTION_SEVEN = 7;
	public static final Integer OPTION_EIGHT = 8;

	private Bundle subsSkuDetails;
	private IInAppBillingService billingService;
	/**
	 * Server-supplied prices, index-aligned with the sorted monthlyPoints; sent as the last
	 * payload field and never overwritten by store prices, unlike the entries' own price.
	 */
	private ArrayList<String> monthlyPrices;
	private ArrayList<String> oneTimePrices;
	/**
	 * Product ids whose subscription the server reports as contracted ("1"); setButtonsEnabled
	 * keeps their buttons disabled.
	 */
	private ArrayList<String> contractedProductIds;
	private int selectedPoints;
	private LinearLayout oneTimeContainer;
	private LinearLayout monthlyContainer;
	private TextView amountView;
	private TextView fundLinkView;
	private TextView transactionLinkView;

	private LayoutInflater inflater;
	private ArrayList<PointMenueMonth> monthlyPoints;
	private ArrayList<PointMenueOneTime> oneTimePoints;
	private ArrayList<Button> oneTimeButtons;
	private ArrayList<Button> monthlyButtons;

	/**
	 * Point balance parsed from the menu response, 0 when it cannot be parsed.
	 */
	private int amount;
	private ScaleImageView premiumImage;
	/**
	 * Currency code of the last product matched in either SKU callback; prefixed to the price sent
	 * to the server after a purchase.
	 */
	private String currencyCode;
	/**
	 * Written by a worker thread in loadSkuDetails and read by the runnable it posts to the main
	 * thread; subsSkuDetails works the same way.
	 */
	private Bundle inAppSkuDetails;
	/**
	 * True from sending a finished purchase to the server until its success or failure callback;
	 * blocks the back key and the home button meanwhile.
	 */
	private boolean purchasing = false;
	/**
	 * Request codes that let onActivityResult tell a one-time purchase result from a subscription
	 * result.
	 */
	private final int INAPP_REQUEST_CODE = 1001;
	private final int SUBS_REQUEST_CODE = 1002;
	/**
	 * Created with the activity, so posted runnables run on the main thread and may touch views.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the menu and purchase API names in the base class's lists before the base
		// onCreate runs.
		singleDialogApis.add("Point/Menu");
		noDialogApis.add("Point/Purchase");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_point);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		monthlyContainer = (LinearLayout) findViewById(R.id.monthlyContainer);
		oneTimeContainer = (LinearLayout) findViewById(R.id.oneTimeContainer);
		amountView = (TextView)findViewById(R.id.amount);
		fundLinkView = (TextView)findViewById(R.id.fund_link);
		fundLinkView.setOnClickListener(this);
		transactionLinkView = (TextView)findViewById(R.id.transaction_link);
		transactionLinkView.setOnClickListener(this);
		premiumImage = (ScaleImageView)findViewById(R.id.premium_img);
		premiumImage.setOnClickListener(this);

		// The billing service is bound only for a logged-in user, so the menu is loaded only then;
		// onDestroy unbinds under the same check, because unbinding a connection that was never
		// bound throws IllegalArgumentException.
		if(UserPrefs.isLoggedIn()){
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

	}

	@Override
	public void onDestroy() {
		if (serviceConnection != null) {
			if(UserPrefs.isLoggedIn()){
				unbindService(serviceConnection);
			}
		}
		super.onDestroy();
	}

	/**
	 * Connecting starts the whole chain: checkBillingSupported, then loadPurchaseMenu, then SKU
	 * lookups and restore. Disconnecting only drops the interface.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
				billingService = null;
	    }

			@Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
					billingService = IInAppBillingService.Stub.asInterface(service);
					checkBillingSupported();
	    }
	};

	/**
	 * Disables every button, asks for a one-time buy intent and starts it; the result arrives in
	 * onActivityResult under INAPP_REQUEST_CODE. The developer payload joins point, user id, price
	 * and display price with "/", e.g. point "100", user 42 gives "100/42/<price>/<display>";
	 * restorePurchases and onActivityResult read fields 0, 1 and 2 back. Any non-OK response or
	 * exception re-enables the buttons.
	 */
	private void launchInAppPurchase(String productId,String point,String price,String priceDisplay) {
		try {
			setButtonsEnabled(false);
			// developer payload: point/userId/price/priceDisplay
			Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION_3, this.getPackageName(),
						productId, "inapp", point + "/" + UserPrefs.getUserId() + "/" + price + "/" + priceDisplay);
			int errorcode = buyIntentBundle.getInt("RESPONSE_CODE");
			Logger.logError(errorcode);
			if(errorcode == RESPONSE_OK){
				// consume a purchase left over from an earlier attempt first
				if(!TextUtils.isEmpty(getSavedPurchaseToken())){
					consumePurchase(getSavedPurchaseToken());
				}
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(),
						INAPP_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			}else{
				setButtonsEnabled(true);
			}
		} catch (RemoteException e) {
			setButtonsEnabled(true);
			Logger.logWarning(e);
		} catch (SendIntentException e) {
			setButtonsEnabled(true);
			Logger.logWarning(e);
		}
	}


	/**
	 * Only "inapp" support is checked; when it is unsupported or the call fails, the method
	 * returns quietly and the menu is never requested.
	 */
	private void checkBillingSupported(){
		try {
			if(billingService.isBillingSupported(API_VERSION_3, getPackageName(), "inapp") != RESPONSE_OK)
				return;
		}catch (RemoteException e){
			return;
		}
		loadPurchaseMenu();
	}

	/**
	 * Same flow as launchInAppPurchase with type "subs" and SUBS_REQUEST_CODE, but with no
	 * leftover token consumed first.
	 */
	private void launchSubscriptionPurchase(String productId,String point,String price,String priceDisplay) {
		try {
			setButtonsEnabled(false);
			Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION_3, this.getPackageName(),
					  			productId, "subs", point + "/" + UserPrefs.getUserId() + "/" + price + "/" + priceDisplay);
			int errorcode = buyIntentBundle.getInt("RESPONSE_CODE");
			Logger.logError(errorcode);
			if(errorcode == RESPONSE_OK){
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(),
						SUBS_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			}else{
				setButtonsEnabled(true);
			}
		} catch (RemoteException e) {
			setButtonsEnabled(true);
			Logger.logWarning(e);
		} catch (SendIntentException e) {
			setButtonsEnabled(true);
			Logger.logWarning(e);
		}

	}

	/**
	 * Returns true only when the service reports success. Consuming the saved token clears it;
	 * consuming any other token also consumes a still-saved token by recursion, which stops once
	 * the saved token is cleared or a consume fails. RemoteException is logged and yields false.
	 */
	private boolean consumePurchase(String purchaseToken){
		try{
			int status = billingService.consumePurchase(API_VERSION_3, getPackageName(), purchaseToken);
			if(status == RESPONSE_OK){
				if(purchaseToken.equals(getSavedPurchaseToken())){
					savePurchaseToken("");
				}else if(!TextUtils.isEmpty(getSavedPurchaseToken())){
					consumePurchase(getSavedPurchaseToken());
				}
				return true;
			}
		}catch (RemoteException e){
			Logger.logWarning(e);
		}
		return false;
	}

	/**
	 * Runs on the calling (main) thread and needs monthlyPoints and monthlyButtons already built
	 * by the menu response. A single outer catch means a malformed payload in the one-time pass
	 * also skips the subscription pass.
	 */
	private void restorePurchases() {
		try{
			Bundle ownedItems = billingService.getPurchases(API_VERSION_3, this.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == RESPONSE_OK) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	  			Gson gson = new Gson();
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					PurchaseData purchaseData = gson.fromJson(purchaseDataList.get(i), PurchaseData.class);
					// Payload fields: 0 is points, 1 is the buyer's user id, 2 is the price; a
					// payload without a numeric field 1 throws and ends the restore.
					String[] payloadStrings = purchaseData.developerPayload.split("/");
					// purchases made by another user are consumed, own ones are sent to the server again
					if(Long.parseLong(payloadStrings[1]) != UserPrefs.getUserId()){
						consumePurchase(purchaseData.purchaseToken);
					}else if(purchaseData.purchaseState.equals("0")){
						new SearchInfoTask(this, this, false, "Point/Purchaseinapp", purchaseDataList.get(i), signatureList.get(i),
								payloadStrings[0], Long.toString(UserPrefs.getUserId()) ,payloadStrings[2]).excute();
					}
				}
			}

			ownedItems = billingService.getPurchases(API_VERSION_3, this.getPackageName(), "subs", null);
			response = ownedItems.getInt("RESPONSE_CODE");
			if (response == RESPONSE_OK) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				Gson gson = new Gson();

				for (int i = 0; i < purchaseDataList.size(); ++i) {
					PurchaseData purchaseData = gson.fromJson(purchaseDataList.get(i), PurchaseData.class);
					String signature = signatureList.get(i);
					// Matches each owned subscription to its menu row by product id and marks that
					// row as contracting; the server is told again only when the menu says the
					// contract is "0" and the payload has at least three fields.
					for(int j = 0; j < monthlyPoints.size(); j++){
						Logger.logError(purchaseData.productId);
						Logger.logError(monthlyPoints.get(j).productId);
						if(purchaseData.productId.equals(monthlyPoints.get(j).productId)){
							Logger.logError(purchaseDataList.get(i));
							monthlyButtons.get(j).setText(getString(R.string.contracting));
							monthlyButtons.get(j).setEnabled(false);
							try{
								if(monthlyPoints.get(j).contract.equals("0")){
									String[] payloadStrings = purchaseData.developerPayload.split("/");
									if(payloadStrings.length >= 3){
										new SearchInfoTask(this, this, false, "Point/Purchasesubs/" + purchaseData.productId ,purchaseDataList.get(i), signature,
												payloadStrings[0], Long.toString(UserPrefs.getUserId()), payloadStrings[2]).excute();
									}
								}
							}catch(Exception e){
								Logger.logWarning(e);
							}
						}
					}
				}
			}
		}catch(Exception e){
			Logger.logWarning(e);
		}
	}

	/**
	 * Requests "Point/Menu"; a non-empty message in the response is shown in a dialog whose button
	 * finishes the activity, otherwise the rows are built and the SKU lookups started.
	 */
	private void loadPurchaseMenu(){
		new PopularInfoTask(this, new ApiCallback(){
			@Override
			public void postSuccessExecute(String response, String apiName) {
				Logger.logError(response);
				Gson gson = new Gson();
				PointMenue pointMenue= gson.fromJson(JsonUtil.getResult(response), PointMenue.class);
				if (!TextUtils.isEmpty(pointMenue.message)) {
					Logger.logError("message");
					showSingleButtonDialog(getString(R.string.information),pointMenue.message, "OK" ,
							new MessageDialogFragment(new MessageDialogFragment.ButtonListener(){
								@Override
								public void onClickButton() {
									finish();
								}}) );

				}else{
				ScrollView scrollView = (ScrollView) findViewById(R.id.purchase_scrollview);
			    scrollView.setVisibility(View.VISIBLE);

				// Both lists are sorted in place before any row is built, so index i of points,
				// prices and buttons refers to the same item throughout the activity.
				monthlyPoints = pointMenue.month;
				Logger.logError(monthlyPoints.size());
				oneTimePoints = pointMenue.oneTimeList;
				monthlyPrices = new ArrayList<String>();
				oneTimePrices = new ArrayList<String>();
				contractedProductIds = new ArrayList<String>();


				if(UserPrefs.isJapanese()){
					premiumImage.setImageResource(R.drawable.premium_ja);
				}else{
					premiumImage.setImageResource(R.drawable.premium_en);
				}
				// Sorts by the numeric point value, ascending: "500" against "1000" gives 500 -
				// 1000 = -500, so 500 comes first, where a string sort would put "1000" first. A
				// non-numeric point throws NumberFormatException.
				Collections.sort(monthlyPoints, new Comparator<Object>(){
					public int compare(Object o1, Object o2){
					    return compare((PointMenueMonth) o1, (PointMenueMonth) o2);
					}
					private int compare(PointMenueMonth p1, PointMenueMonth p2){
					 return Integer.parseInt(p1.point) - Integer.parseInt(p2.point);
					}
				});

				Collections.sort(oneTimePoints, new Comparator<Object>(){
					public int compare(Object o1, Object o2){
					    return compare((PointMenueOneTime) o1, (PointMenueOneTime) o2);
					}
					private int compare(PointMenueOneTime p1, PointMenueOneTime p2){
					 return Integer.parseInt(p1.point) - Integer.parseInt(p2.point);
					}
				});

				// The two info links stay visible for "JP" and when the country code is empty.
				if(!TextUtils.isEmpty(pointMenue.countryCode) && !pointMenue.countryCode.equals("JP")){
					fundLinkView.setVisibility(View.GONE);
					transactionLinkView.setVisibility(View.GONE);
				}

				try{
					amount = Integer.parseInt(pointMenue.amount);
				}catch (Exception e){
					amount = 0;
				}
				amountView.setText(Integer.toString(amount));

				ArrayList<String> productIds = new ArrayList<String>();
				monthlyButtons = new ArrayList<Button>();
				// Each monthly row's button is tagged with its product id, which setButtonsEnabled
				// uses to find contracted rows; a contract of "1" shows the row as contracting and
				// disables it.
				for (int i = 0; i < monthlyPoints.size(); i++){
					monthlyPrices.add(monthlyPoints.get(i).price);
					productIds.add(monthlyPoints.get(i).productId);
					LinearLayout view = (LinearLayout) inflater.inflate(R.layout.purchase_point_one, null);
					TextView textView = (TextView) view.findViewById(R.id.point);
					textView.setText(monthlyPoints.get(i).point);
					if(!TextUtils.isEmpty(monthlyPoints.get(i).memo)){
						TextView memoView = (TextView) view.findViewById(R.id.memo);
						memoView.setVisibility(View.VISIBLE);
						memoView.setText(monthlyPoints.get(i).memo);
					}
					Button button = (Button) view.findViewById(R.id.purchase_btn);
					button.setTag(monthlyPoints.get(i).productId);
					if(monthlyPoints.get(i).contract.equals("1")){
					    button.setText(getString(R.string.contracting));
					    button.setEnabled(false);
					    contractedProductIds.add(monthlyPoints.get(i).productId);
					}
					monthlyButtons.add(button);
					monthlyContainer.addView(view);
					final int position = i;
					button.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// On Huawei devices a confirmation dialog comes first and only its
							// right button starts the purchase; the left button does nothing.
							// position is captured so the listener reads its own row.
							if(AppUtils.isHuaweiDevice()){
								showDoubleButtonDialog(getString(R.string.information),
										getString(R.string.on_purchase_info),
										getString(R.string.back),
										getString(R.string.open_google_wallet),
										new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
										    @Override
										    public void onClickRightButton() {
										    	selectedPoints = Integer.parseInt(monthlyPoints.get(position).point);
												launchSubscriptionPurchase(monthlyPoints.get(position).productId,monthlyPoints.get(position).point,monthlyPoints.get(position).price,monthlyPrices.get(position));
										    }
										    @Override
										    public void onClickLeftButton() {
										    }
										}));
							}else{
								selectedPoints = Integer.parseInt(monthlyPoints.get(position).point);
								launchSubscriptionPurchase(monthlyPoints.get(position).productId,monthlyPoints.get(position).point,monthlyPoints.get(position).price,monthlyPrices.get(position));
							}
						}					
					});
				}			

				ArrayList<String> oneTimeProductIds = new ArrayList<String>();
				oneTimeButtons = new ArrayList<Button>();
				for (int i = 0; i < oneTimePoints.size(); i++){
					oneTimePrices.add(oneTimePoints.get(i).price);
					oneTimeProductIds.add(oneTimePoints.get(i).productId);
					LinearLayout view = (LinearLayout) inflater.inflate(R.layout.purchase_point_one, null);
					TextView textView = (TextView) view.findViewById(R.id.point);
					textView.setText(oneTimePoints.get(i).point);
					if(!TextUtils.isEmpty(oneTimePoints.get(i).memo)){
						TextView memoView = (TextView) view.findViewById(R.id.memo);
						TextView weightingView = (TextView) view.findViewById(R.id.weighting);
						memoView.setVisibility(View.VISIBLE);
						memoView.setText(oneTimePoints.get(i).memo);
						// The bonus label only appears inside a shown memo, and only for a
						// non-empty weighting other than "0"; weighting "20" displays "+20%".
						if(!TextUtils.isEmpty(oneTimePoints.get(i).weighting)&& !oneTimePoints.get(i).weighting.equals("0")){
							weightingView.setVisibility(View.VISIBLE);
							weightingView.setText("+" + oneTimePoints.get(i).weighting + "%");
						}
					}
					Button button = (Button) view.findViewById(R.id.purchase_btn);
					oneTimeButtons.add(button);
					final int position = i;
					button.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(AppUtils.isHuaweiDevice()){
								showDoubleButtonDialog(getString(R.string.information),
										getString(R.string.on_purchase_info),
										getString(R.string.back),
										getString(R.string.open_google_wallet),
										new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
									    @Override
									    public void onClickRightButton() {
									    	selectedPoints = Integer.parseInt(oneTimePoints.get(position).point);
											launchInAppPurchase(oneTimePoints.get(position).productId,oneTimePoints.get(position).point,oneTimePoints.get(position).price,oneTimePrices.get(position));
									    }
									    @Override
									    public void onClickLeftButton() {

									    }
									}));
							}else{
								selectedPoints = Integer.parseInt(oneTimePoints.get(position).point);
								launchInAppPurchase(oneTimePoints.get(position).productId,oneTimePoints.get(position).point,oneTimePoints.get(position).price,oneTimePrices.get(position));
							}
						}
					});
					oneTimeContainer.addView(view);
				}
				Logger.logError(oneTimeProductIds.size());

				// This must follow the loops because setButtonsEnabled walks both button lists;
				// the buttons stay disabled until the subscription SKU callback enables them.
				setButtonsEnabled(false);
				loadSkuDetails(oneTimeProductIds, productIds);
				}
			}

			@Override
			public void postFailedExcute(String response, String apiName, int errorType) {
				showConnectErrorDialog();
			}}, true, "Point/Menu").excute();
	}

	/**
	 * Starts two worker threads for the "inapp" and "subs" SKU queries, since getSkuDetails is a
	 * blocking call, and posts each result to the main thread to update rows. restorePurchases
	 * then runs at once without waiting, so the two can finish in either order.
	 */
	private void loadSkuDetails(final ArrayList<String> oneTimeProducts,final ArrayList<String> monthlyProducts){
		Logger.logError("getItemFromGooglePlay");
		final Bundle inAppItems = new Bundle();
		inAppItems.putStringArrayList("ITEM_ID_LIST", oneTimeProducts);
		new Thread(new Runnable() {
			public void run() {
				try {
					inAppSkuDetails = billingService.getSkuDetails(API_VERSION_3, getPackageName(), "inapp", inAppItems);
				}catch (Exception e) {
					Logger.logWarning(e);
				}
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(inAppSkuDetails.getInt("RESPONSE_CODE") == RESPONSE_OK) {
							ArrayList<String> details = inAppSkuDetails.getStringArrayList("DETAILS_LIST");
							Gson gson = new Gson();
							for (String thisResponse : details) {
								PurchaseProduct product = gson.fromJson(thisResponse, PurchaseProduct.class);
								Logger.logError("productId = " + product.productId);
								Logger.logError("type = " + product.type);
								Logger.logError("title = " + product.title);
								Logger.logError("description = " + product.description);
								Logger.logError("price_currency_code = " + product.priceCurrncyCode);
								// A matching one-time row shows the store price and that price
								// replaces the entry's price, which is later sent as payload field
								// 2.
								for(int i = 0; i < oneTimePoints.size(); i++){
									if(oneTimePoints.get(i).productId.equals(product.productId)){
										oneTimeButtons.get(i).setText(product.price);
										currencyCode = product.priceCurrncyCode;
										oneTimePoints.get(i).price = product.price;
									}
								}
							}
						}

					}});
			}}).start();

		final Bundle subsItems = new Bundle();
		subsItems.putStringArrayList("ITEM_ID_LIST", monthlyProducts);
		new Thread(new Runnable() {
			public void run() {
				try {
					subsSkuDetails = billingService.getSkuDetails(API_VERSION_3, getPackageName(), "subs", subsItems);
				}catch (Exception e) {
					Logger.logWarning(e);
				}
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(subsSkuDetails.getInt("RESPONSE_CODE") == RESPONSE_OK) {
							ArrayList<String> details = subsSkuDetails.getStringArrayList("DETAILS_LIST");
							Gson gson = new Gson();
							for (String thisResponse : details) {
								Logger.logError(thisResponse);
								PurchaseProduct product = gson.fromJson(thisResponse, PurchaseProduct.class);
								for(int i = 0; i < monthlyPoints.size(); i++){
									if(monthlyPoints.get(i).productId.equals(product.productId)){
										// Keeps the "contracting" text set by the menu or by
										// restorePurchases when store prices arrive later.
										if(!monthlyButtons.get(i).getText().toString().equals(getString(R.string.contracting)))
											monthlyButtons.get(i).setText(product.price);
										currencyCode = product.priceCurrncyCode;
										monthlyPoints.get(i).price = product.price;
									}
								}
							}
							// The only place that enables the buttons after the menu load, and
							// only when the subscription query succeeded.
							setButtonsEnabled(true);
						}
					}});
			}}).start();
		restorePurchases();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logError(resultCode);
		Logger.logError(requestCode);
		// Any non-OK result, such as a cancelled purchase, re-enables the buttons before the
		// request code is checked.
		if(resultCode != Activity.RESULT_OK)
			setButtonsEnabled(true);
		if (requestCode == INAPP_REQUEST_CODE) {
			// A missing RESPONSE_CODE extra defaults to 0, which counts as success.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			Logger.logError(responseCode);
			if (resultCode == RESULT_OK && responseCode == RESPONSE_OK) {
				try{
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String signatureData = data.getStringExtra("INAPP_DATA_SIGNATURE");
					Logger.logError(purchaseData);

					Gson gson = new Gson();
					PurchaseData purchaseDataObject = gson.fromJson(purchaseData, PurchaseData.class);

					Logger.logError(purchaseDataObject.orderId);
					Logger.logError(purchaseDataObject.packageName);
					Logger.logError(purchaseDataObject.purchaseTime);
					Logger.logError(purchaseDataObject.purchaseState);
					Logger.logError(purchaseDataObject.developerPayload);
					Logger.logError(purchaseDataObject.purchaseToken);
					Logger.logError(signatureData);

					// The price sent is currencyCode, ":" and payload field 2; for currency "USD"
					// and payload "100/42/0.99/0.99" that is "USD:0.99". The points come from
					// field 0 and the user id from the current login.
					String[] payloadStrings = purchaseDataObject.developerPayload.split("/");
					purchasing = true;
					new SearchInfoTask(this, this, true, "Point/Purchaseinapp",
							purchaseData, signatureData, payloadStrings[0], Long.toString(UserPrefs.getUserId()), currencyCode + ":" + payloadStrings[2]).excute();
				}catch (Exception e) {
					setButtonsEnabled(true);
					Logger.logWarning(e);
				}
			}
		}else if(requestCode == SUBS_REQUEST_CODE){
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			Logger.logError(responseCode);
			if (resultCode == RESULT_OK && responseCode == RESPONSE_OK) {
				try{
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String signatureData = data.getStringExtra("INAPP_DATA_SIGNATURE");
					Logger.logError(purchaseData);
					Logger.logError(signatureData);

					Gson gson = new Gson();
					PurchaseData purchaseDataObject = gson.fromJson(purchaseData, PurchaseData.class);

					String[] payloadStrings = purchaseDataObject.developerPayload.split("/");

					// The row is marked contracting before the server confirms, then the product
					// id is appended to the API name so the success callback can act on it.
					for(int i = 0; i < monthlyPoints.size(); i++){
						if(monthlyPoints.get(i).productId.equals(purchaseDataObject.productId)){
							monthlyButtons.get(i).setText(getString(R.string.contracting));
						}
					}
					purchasing = true;
					new SearchInfoTask(this, this, true, "Point/Purchasesubsconfirm/" + purchaseDataObject.productId ,
							purchaseData, signatureData, payloadStrings[0], Long.toString(UserPrefs.getUserId()),currencyCode + ":" + payloadStrings[2]).excute();
				}catch (Exception e) {
					setButtonsEnabled(true);
					Logger.logWarning(e);
				}
			}
		}else{
			setButtonsEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen only when no purchase is being sent; every item is reported as
		// handled either way.
		if(item.getItemId() == android.R.id.home && !purchasing) {
			finish();
			return true;
		}
		return true;
	}

	/**
	 * Shared callback for every SearchInfoTask started with this activity, from both
	 * restorePurchases and onActivityResult; both subscription API names start with
	 * "Point/Purchasesubs".
	 */
	@Override
	public void postSuccessExecute(String response, String apiName) {
		Logger.logError(response);
		Gson gson = new Gson();
		if(apiName.equals("Point/Purchaseinapp")){
			PointPurchase pointPurchase = gson.fromJson(JsonUtil.getResult(response), PointPurchase.class);

			amountView.setText(pointPurchase.amount);
			// The token is saved before consuming, so if the consume fails the token remains and
			// launchInAppPurchase consumes it before the next one-time purchase.
			savePurchaseToken(pointPurchase.purchaseToken);
			consumePurchase(pointPurchase.purchaseToken);
		}else if(apiName.startsWith("Point/Purchasesubs")){
			String[] apiNameStrings = apiName.split("/");
			PointPurchase pointPurchase = gson.fromJson(JsonUtil.getResult(response), PointPurchase.class);

			amountView.setText(pointPurchase.amount);
			if(apiNameStrings.length > 1){
				for(int i = 0; i < monthlyPoints.size(); i++){
					if(monthlyPoints.get(i).productId.equals(apiNameStrings[1])){
						monthlyButtons.get(i).setText(getString(R.string.contracting));
					}
				}
			}
		}
		// Whatever the API, success ends the purchasing state and re-enables the buttons except
		// the contracted ones.
		setButtonsEnabled(true);
		purchasing = false;
	}

	@Override
	public void postFailedExcute(String response, String apiName, int errorType) {
		Logger.logWarning(response);
		setButtonsEnabled(true);
		purchasing = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning without calling super stops the back key from closing the screen while a
		// purchase is being sent.
		if(keyCode == KeyEvent.KEYCODE_BACK && purchasing){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs both button lists built by the menu response. Disabling affects every button; enabling
	 * skips monthly buttons whose tag is in contractedProductIds.
	 */
	private void setButtonsEnabled(boolean enable){
		for(int i = 0; i < monthlyButtons.size(); i++){
			monthlyButtons.get(i).setEnabled(enable);
			if(enable){
				// subscriptions already under contract stay disabled
				for(int j = 0; j < contractedProductIds.size(); j++){
					if(monthlyButtons.get(i).getTag() != null){
						if(contractedProductIds.get(j).equals(monthlyButtons.get(i).getTag().toString())){
							monthlyButtons.get(i).setEnabled(false);
						}
					}
				}
			}
		}
		for(int i = 0; i < oneTimeButtons.size(); i++){
			oneTimeButtons.get(i).setEnabled(enable);
		}
	}

	/**
	 * Commits synchronously so the token survives the process ending before it is consumed; an
	 * empty string means no pending token.
	 */
	private void savePurchaseToken(String token){
		MyApplication.getPrefs().edit().putString("pfkey_purchase_token", token).commit();
	}

	private String getSavedPurchaseToken(){
		// Returns "" when nothing was saved, which callers treat as no pending token.
		return MyApplication.getPrefs().getString("pfkey_purchase_token", "");
	}

	@Override
	public void onClick(View v) {
		if (v == fundLinkView) {
			startActivity(WebViewActivity.newIntent(this, "https://portal.example//v2/pages/AboutUs/fund",getString(R.string.fund), ""));
		}else if (v == transactionLinkView) {
			startActivity(WebViewActivity.newIntent(this, "https://portal.example//v2/pages/AboutUs/transaction",getString(R.string.transaction), ""));
		} else if (v == premiumImage) {
			startActivity(WebViewActivity.newIntent(this, "https://portal.example//v2/pages/Store/premium",getString(R.string.premium), ""));
		}
	}
}
