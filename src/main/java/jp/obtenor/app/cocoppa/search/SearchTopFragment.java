/*
 * Loads the data for the search top screen, binds it into a scrolling column of sections, and
 * routes every tap in those sections to a detail page, a filtered list, a web view or a tab
 * change. The load starts only once the view exists and the page is visible to the user. When it
 * succeeds, onDataLoaded stores the parsed data in topData and bindTopData fills each section in
 * layout order. topData outlives the view, so a rebuilt view is filled again without a new fetch.
 * A Handler loop swaps one myboard row every five seconds while the fragment is resumed, and
 * onResume, onPause and onDestroyView start and stop that loop.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MainTopFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.App;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.Feature;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchTopNew;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchTopNew.EventNotification.Event;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleHs;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleIcon;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleMyboard;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser7;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleWp;
import jp.obtenor.app.cocoppa.network.gsonmodel.Special;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardSearchFragment;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.cocoppa.widget.LoopDekaBannerView;
import jp.obtenor.app.customviews.IndicatorView;
import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.library.ccphlibrary.model.ExceptionTopContents;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Acts as the click listener for every horizontal material view it builds, so item taps come back
 * through onItemClick and "more" taps through onMoreClick, carrying the tag that was set when the
 * view was bound.
 */
public class SearchTopFragment extends BaseNavigationFragment implements CCHorizontalMaterialView.OnMaterialClickListener {

	/**
	 * Kept from onCreateView because bindMyboards inflates the myboard rows later, after the data
	 * has arrived.
	 */
	private LayoutInflater inflater;
	private LinearLayout bannerContainer;
	private LoopDekaBannerView bannerView;
	private IndicatorView bannerIndicator;
	private View rootView;
	protected ScrollView contentScroll;
	/**
	 * Read by the default branch of onPushTarget to title the attention search for a target id; a
	 * missing key gives a null title.
	 */
	private HashMap<Long, String> attentionNames;
	/**
	 * Set only when the second deferred result is a non-null string that parses without error; a
	 * failed parse leaves the previous value.
	 */
	private ExceptionTopContents topContents;
	/**
	 * Null until the first successful parse; onCreateView and setUserVisibleHint test it to decide
	 * between fetching and rebinding.
	 */
	private SearchTopNew topData;

	private LinearLayout myboardContainer;
	/**
	 * Number of myboard rows shown. bindMyboards lowers it when fewer boards exist in total;
	 * rotateMyboard uses it as the modulus for the row index.
	 */
	private int myboardSlots = 3;
	/**
	 * Counts rotateMyboard calls; taken modulo myboardSlots, it picks the next row to replace, so
	 * rows are replaced in turn.
	 */
	private int myboardIndex;

	/**
	 * Both lists are assigned only when both are non-empty, so a non-null value means
	 * rotateMyboard can index into them.
	 */
	private ArrayList<SimpleMyboard> linkedMyboards;
	private ArrayList<SimpleMyboard> recommendedMyboards;
	/**
	 * Running positions into each list, taken modulo the list size so each list wraps around; e.g.
	 * with 2 recommended boards, positions 0,1,2,3 select 0,1,0,1.
	 */
	private int linkedPos;
	private int recommendedPos;

	private View eventBanner, eventContainer;
	private ScaleImageView eventImage;
	private TextView eventTitle;
	private View eventButton;

	/**
	 * Gates the rotation loop. It is cleared in onPause and onDestroyView so the next scheduled
	 * run stops instead of reposting.
	 */
	private boolean resumed = false;
	private Handler handler = new Handler();
	/**
	 * Re-posts itself every 5 s only while the fragment is resumed and both myboard lists are set.
	 * Once resumed is false the chain ends, and bindMyboards or onResume posts it again.
	 */
	private Runnable myboardRotator = new Runnable() {
		@Override
		public void run() {
			if (resumed && linkedMyboards != null && recommendedMyboards != null) {
				rotateMyboard();
				handler.postDelayed(myboardRotator, 5 * 1000);
			}
		}
	};
	/**
	 * viewCreated, loading and userVisible together gate loadIfReady, because the view and the
	 * visible hint can arrive in either order.
	 */
	private boolean viewCreated = false;
	private boolean loading = false;
	private boolean userVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attentionNames = new HashMap<>();
		new HashMap<>();
	}

	/**
	 * Inflates the layout and keeps references to the event views, then either starts the first
	 * load or, when data is already cached, binds it again into the new views through
	 * runOnUiThread.
	 */
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		viewCreated = true;
		long start = System.nanoTime();
		// Inflated with a null parent, so the root's layout params come from the container that
		// adds the returned view.
		rootView = inflater.inflate(R.layout.fragment_search_top, null);
		bannerContainer = (LinearLayout) rootView.findViewById(R.id.layout_search_banner_container);
		bannerIndicator = (IndicatorView) rootView.findViewById(R.id.indicator);
		contentScroll = (ScrollView) rootView.findViewById(R.id.container_contents);

		eventBanner = rootView.findViewById(R.id.event_banner);
		eventContainer = rootView.findViewById(R.id.container_event);
		eventImage = (ScaleImageView) rootView.findViewById(R.id.event_image);
		eventTitle = (TextView) rootView.findViewById(R.id.event_title);
		eventButton = rootView.findViewById(R.id.event_button);

		this.inflater = inflater;

		// With no data the load may still be deferred: loadIfReady does nothing until
		// setUserVisibleHint has marked the page visible, and that call then starts the load
		// itself.
		if (topData == null) {
			loadIfReady();
		} else {
			new Thread(() -> bindOnUiThread()).run();
		}
		// Elapsed nanoseconds divided by 1,000,000 gives whole milliseconds; e.g. 12,500,000 ns
		// prints "onCreateView 12ms".
		System.out.printf("onCreateView %dms\n", (System.nanoTime() - start) / 1000000);
		return rootView;
	}

	/* package */ final void bindOnUiThread() {
		// Needs an attached activity, since getActivity is dereferenced directly; refreshContent
		// then runs on the main thread, where view changes are allowed.
		this.getActivity().runOnUiThread(() -> refreshContent());
	}

	/* package */final void refreshContent() {
		bindTopData();
	}

	/**
	 * Records a page view each time the page becomes visible. userVisible is only ever set to true
	 * here, so once seen the page stays eligible to load.
	 */
	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			userVisible = true;
			AppPrefs.trackPageView("pv_search_top");
			if (topData == null) {
				// Covers the case where the view already exists but the page was not visible when
				// onCreateView ran.
				loadIfReady();
			}
		}
	}

	/**
	 * The loading check stops a second request while one is in flight; loading goes back to false
	 * only in onAllDone.
	 */
	private void loadIfReady() {
		if (userVisible && viewCreated && !loading) {
			loadTopData();
		}
	}

	/**
	 * Runs the two callables together through jdeferred. done receives their results in argument
	 * order (index 0 fetchTopContents, index 1 getNothing). fail receives the first rejection, and
	 * always resets the loading state on either outcome.
	 */
	private void loadTopData() {
		loading = true;
		showLoadingDialog();
		new AndroidDeferredManager().when(SearchTopFragment::fetchTopContents, SearchTopFragment::getNothing)
				.fail(this::onLoadFailed)
				.done(this::onDataLoaded)
				.always(this::onAllDone);
	}

	/* package */ static Object fetchTopContents() throws Exception {
		// The value returned here is cast to String at index 0 of the results in onDataLoaded.
		return ApiClient2.checkResponse(ApiClient2.getSearchTopNew());
	}

	/* package */static Object getNothing() throws Exception {
		// Fills the second result slot, which onDataLoaded reads at index 1; it returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && MyApplication.isLargeScreen()) {
		}
		return null;
	}

	/**
	 * Passes the rejection to processApiException with reload as the retry action, so a retry
	 * repeats the whole two-part request. The cast assumes the rejection is an Exception.
	 */
	private void onLoadFailed(final OneReject reject) {
		processApiException((Exception) reject.getReject(), () -> reload());
	}

	/* package */ final void reload() {
		loadTopData();
	}

	/**
	 * May run after the fragment has been detached, so it returns at once when the fragment is no
	 * longer added.
	 */
	private void onDataLoaded(MultipleResults results) {
		if (!isAdded()) return;

		// If this gives null, bindTopData returns at its first check and nothing below changes the
		// screen apart from the coach tips.
		topData = JsonUtil.parseJsonOrNull(JsonUtil.getResult((String) results.get(0).getResult()), SearchTopNew.class);

		String opt = (String) results.get(1).getResult();
		if (opt != null) {
			// A parse failure is logged only; the screen still binds from topData.
			try {
				topContents = JsonUtil.parseJson(opt, ExceptionTopContents.class);
			} catch (Exception e) {
				Logger.logWarning(e.getMessage());
			}
		}

		// Read before bindTopData because bindTopData makes contentScroll visible at its end; read
		// afterwards, it would always be false and the entry animation would never run.
		boolean firstShow = contentScroll.getVisibility() == View.INVISIBLE;
		bindTopData();
		// Animates only the first appearance with data; later loads rebind without animation.
		if (firstShow && topData != null) {
			contentScroll.setVisibility(View.VISIBLE);
			setInAnimation(contentScroll);
		}

		// Builds the coach-tip pages in display order. Each group is marked shown before the
		// dialogs appear, so it is offered once only. E.g. a first launch while logged out gives
		// login, ally, top, top_end.
		List<Integer> coachTips = new ArrayList<>();
		if (!CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.ALLY)) {
			if (UserPrefs.isLoggedIn()) {
				coachTips.add(R.layout.coach_ally_allow);
				coachTips.add(R.layout.coach_ally_profile);
			} else {
				coachTips.add(R.layout.coach_ally_login);
				coachTips.add(R.layout.coach_ally);
			}
			CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.ALLY);
		}
		if (!CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.TOP)) {
			coachTips.add(R.layout.coach_top);
			coachTips.add(R.layout.coach_top_end);
			CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.TOP);
		}

		if (!coachTips.isEmpty()) showCoachDialogs(coachTips);
	}

	/**
	 * Runs after success and after failure alike, so the dialog is always dismissed and loading is
	 * always cleared.
	 */
	private void onAllDone(Promise.State state, MultipleResults results, OneReject reject) {
		loading = false;
		hideLoadingDialog();
	}

	/**
	 * Binds each section in layout order from topData. bindBanner returns early when its container
	 * already has a child, while the feature, featured-app and bottom-special containers append
	 * new views on every call.
	 */
	private void bindTopData() {
		if (topData == null) return;
		bindBanner(topData.specialLarge);

		if (topData != null) {
			// Arguments after the type map to divider, read-more, more button and numbering, and
			// the last is the tag handed back to onMoreClick. E.g. hot icons get a divider and a
			// more button, no numbers, and tag -22, which onPushTarget turns into the hot icon
			// list.
			bindHorizontalList(topData.hotIcons, R.id.horizontal_hot_icons, getString(R.string.title_icon), "icon", true, false, true, false, -22);
			bindHorizontalList(topData.hotHss, R.id.horizontal_hot_hss, getString(R.string.title_hs), "hs", true, false, true, false, -24);
			bindHorizontalList(topData.hotWps, R.id.horizontal_hot_wps, getString(R.string.title_wallpaper), "wp", true, false, true, false, -23);
			bindHorizontalList(topData.hotUsers, R.id.horizontal_hot_users, getString(R.string.title_user), "user", false, false, true, false, -25);

			bindSearchRequest();
			bindMyboards(topData.myboard, topData.myboardLocale);

			bindHorizontalList(topData.newIcons, R.id.horizontal_new_icons, getString(R.string.title_icon), "icon", true, false, true, false, -11);
			bindHorizontalList(topData.newHss, R.id.horizontal_new_hss, getString(R.string.title_hs), "hs", true, false, true, false, -26);
			bindHorizontalList(topData.newWps, R.id.horizontal_new_wps, getString(R.string.title_wallpaper), "wp", true, false, true, false, -12);

			// Store sections use tag -19, which onItemClick treats as a store item and
			// onPushTarget as the store tab.
			bindHorizontalList(topData.storeNewIcons, R.id.horizontal_store_icons, getString(R.string.title_store_new_two), "icon", false, false, false, false, -19);
			bindHorizontalList(topData.storeNewWps, R.id.horizontal_store_wps, null, "wp", false, false, false, false, -19);

			// Requires specialHalf to be non-null, since the ArrayList copy constructor needs a
			// collection.
			List<Special> topHalf = new ArrayList<>(topData.specialHalf);
			if (topHalf != null && topHalf.size() > 1) {
				// Items 0 and 1 go to the top pair and, below, items 2 and 3 to the bottom pair;
				// with exactly 3 half banners only the top pair is shown.
				bindSpecialPair(topHalf.subList(0, 2), R.id.search_special_top, "top_half_top");
			}

			bindHorizontalList(topData.rankingIcons, R.id.horizontal_rank_icons, getString(R.string.title_icon), "icon", true, false, true, true, -13);
			bindHorizontalList(topData.rankingHss, R.id.horizontal_rank_hss, getString(R.string.title_hs), "hs", true, false, true, true, -27);
			bindHorizontalList(topData.rankingWps, R.id.horizontal_rank_wps, getString(R.string.title_wallpaper), "wp", true, false, true, true, -14);
			bindHorizontalList(topData.rankingUsers, R.id.horizontal_rank_users, getString(R.string.title_user), "user", true, false, true, true, -15);

			// Only the first legend entry is shown; with none, the legend image is hidden.
			if (topData.legend != null && topData.legend.size() > 0) {
				bindSpecialBanner(topData.legend.get(0));
			} else {
				rootView.findViewById(R.id.special_legend).setVisibility(View.GONE);
			}
			bindFeatures();

			if (topHalf != null && topHalf.size() > 3) {
				bindSpecialPair(topHalf.subList(2, 4), R.id.search_special_bottom, "top_half_bottom");
			}
			bindFeaturedApps();
			rootView.findViewById(R.id.home_store).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					onPushTarget(-19L);
				}
			});
			bindSpecialBottom();

			// The event banner is bound only for logged-in users; otherwise its container keeps
			// its layout state.
			if (UserPrefs.isLoggedIn()) {
				bindEventBanner();
			}

			contentScroll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the event to show: a linked event takes precedence; otherwise the installed or
	 * not-installed variant is chosen by whether a specific app package is present. It returns
	 * null when neither variant exists, and callers must check eventNotification for null first.
	 */
	private Pair<Event, EventLinkType> getEventPair() {
		// 紐付きのときは
		if (topData.eventNotification.playLinked != null) {
			return Pair.create(topData.eventNotification.playLinked, EventLinkType.LINKED);
		} else {
			if (topData.eventNotification.playInstalled == null && topData.eventNotification.playNotInstalled == null) {
				return null;
			}
			// If the matching variant is null the pair still carries a null event, which
			// bindEventBanner treats like no event.
			if (AppUtils.isPackageInstalled("com.unitedfun.prod.apollo")) { // インストールされていれば
				return Pair.create(topData.eventNotification.playInstalled, EventLinkType.INSTALLED);
			} else { // されていなければ
				return Pair.create(topData.eventNotification.playNotInstalled, EventLinkType.NOT_INSTALLED);
			}
		}
	}

	/**
	 * Shows the event strip for the chosen event, with an avatar crop or a random gift image, a
	 * title and an optional button. The banner slides in on first show and appears directly on
	 * later binds.
	 */
	private void bindEventBanner() {
		if (topData.eventNotification != null) {
			Pair<Event, EventLinkType> p = getEventPair();
			if (p == null || p.first == null) {
				eventContainer.setVisibility(View.GONE);
				return;
			}
			final boolean showButton;
			// Linked events show the button while the event id is greater than the id stored on
			// the last click; e.g. stored 5 and event 7 shows it, and clicking stores 7 and hides
			// it until a larger id arrives. The other two types show it until any non-linked
			// banner is clicked once.
			switch (p.second) {
				case LINKED:
					showButton = p.first.id > AppPrefs.getPlayLinkedEventBannerId();
					break;
				case INSTALLED:
				case NOT_INSTALLED:
					showButton = !AppPrefs.isPlayNotLinkedEventBannerClicked();
					break;
				default:
					showButton = true;
					break;
			}

			// Kept invisible so the delayed showEventBanner can slide it in from a hidden state.
			eventBanner.setVisibility(View.INVISIBLE);
			eventContainer.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(topData.eventNotification.avatarImage)) {
				new ImageLoadTask(getActivity(), topData.eventNotification.avatarImage, 1, false, new ImageLoadTask.ImageResultListener() {
					@Override
					public void getImageExcute(Bitmap bitmap) {
						if (bitmap != null) {
							// Crops a centred region 65% of the width and height, moved down by
							// 15% of the vertical margin. E.g. 200x200 gives size 130 and margins
							// 35, so the source rectangle is (35, 40, 165, 170), drawn into (0, 0,
							// 130, 130).
							int cropSize = (int) (bitmap.getWidth() * 0.65);
							int cropHeight = (int) (bitmap.getHeight() * 0.65);
							Bitmap cropResult = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_4444);
							Canvas canvas = new Canvas(cropResult);
							// 左と右のマージン（px）
							int cropMargion = (bitmap.getWidth() - cropSize) / 2;
							int cropHeightMargin = (bitmap.getHeight() - cropHeight) / 2;

							Rect sTo = new Rect(0, 0, cropSize, cropHeight);
							Rect sFrom = new Rect(cropMargion,
									(int) (cropHeightMargin + cropHeightMargin * 0.15),
									bitmap.getWidth() - cropMargion,
									(int) (cropHeightMargin * 0.15) + (bitmap.getHeight() - cropHeightMargin));
							canvas.drawBitmap(bitmap, sFrom, sTo, null);

							eventImage.setImageBitmap(cropResult);
						}
					}
				}).execute();
			} else {
				// Arrays.asList gives a fixed-size list, which shuffle can still reorder because
				// it only swaps elements; the first element is then a random gift image.
				List<Integer> imgs = Arrays.asList(R.drawable.icon_gift_0, R.drawable.icon_gift_1, R.drawable.icon_gift_2,
						R.drawable.icon_gift_3, R.drawable.icon_gift_4);
				Collections.shuffle(imgs);
				eventImage.setImageResource(imgs.get(0));
			}
			eventTitle.setText(p.first.title);
			eventButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
			// The listener captures this bind's pair, so a later bind with a different event
			// installs a new listener.
			eventBanner.setOnClickListener(view -> onEventClick(p, view));
			// The 800 ms delay runs the slide-in only on the first bind; later binds set the
			// banner visible at once.
			if (!eventShown) {
				handler.postDelayed(() -> showEventBanner(), 800);
			} else {
				eventBanner.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stores the click according to the link type, so the next bind hides the button, then records
	 * the type's label and opens the event's click URL in a web view.
	 */
	private void onEventClick(Pair p, View view) {
		switch ((EventLinkType) p.second) {
			case LINKED:
				AppPrefs.setPlayLinkedEventBannerId(((Event) p.first).id);
				break;
			case INSTALLED:
			case NOT_INSTALLED:
				AppPrefs.setPlayNotLinkedEventBannerClicked(true);
				break;
		}
		AppPrefs.trackEvent("ccplay_event_banner_push", ((EventLinkType) p.second).label);

		nextFragment(WebViewFragment.newInstance(((Event) p.first).clickUrl));
	}

	/**
	 * Set by showEventBanner; once true, later binds skip the slide-in.
	 */
	private boolean eventShown = false;

	/* package */final void showEventBanner() {
		eventBanner.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, -NumberUtil.dpToPx(48), 0);
		animation.setDuration(600);
		eventBanner.startAnimation(animation);
		eventShown = true;
	}

	/**
	 * Builds one horizontal view per feature from the list that matches its type. A type other
	 * than icon, wp or hs yields no items and is skipped. The counter rises only for added views,
	 * so every second visible row gets the alternate background.
	 */
	private void bindFeatures() {
		if (topData.feature != null && topData.feature.size() > 0) {
			LinearLayout cnt = (LinearLayout) rootView.findViewById(R.id.container_feature);
			int i = 0;
			for (Feature item : topData.feature) {
				List<CCHorizontalMaterialView.MaterialItem> items = new ArrayList<>();
				if ("icon".equals(item.type)) {
					for (SimpleIcon icon : item.icons) {
						items.add(CCHorizontalMaterialView.MaterialItem.fromIcon(icon));
					}
				} else if ("wp".equals(item.type)) {
					for (SimpleWp icon : item.wps) {
						items.add(CCHorizontalMaterialView.MaterialItem.fromWp(icon));
					}
				} else if ("hs".equals(item.type)) {
					for (SimpleHs icon : item.hss) {
						items.add(CCHorizontalMaterialView.MaterialItem.fromHs(icon));
					}
				}

				if (!items.isEmpty()) {
					CCHorizontalMaterialView v = new CCHorizontalMaterialView(getActivity());
					if (i % 2 == 1) {
						v.setBackgroundColor(getResources().getColor(R.color.feature_item_bg));
					}
					// The Feature itself is the tag, so its more button goes to onMoreClick's
					// Feature branch instead of onPushTarget.
					v.setBuilder(new CCHorizontalMaterialView.MaterialBuilder().setItems(items).setKind(item.type).setTitle(item.title)
							.setListener(this).setReadMore(false).setMoreButton(true).setTag(item).setDivider(false));
					cnt.addView(v);
					i++;
				}
			}
		} else {
			rootView.findViewById(R.id.container_feature).setVisibility(View.GONE);
		}
	}

	/**
	 * Same row building as bindFeatures but for icons only; when the list is empty the container
	 * is left as it is rather than hidden.
	 */
	private void bindFeaturedApps() {
		if (topData.featuredAppIcon != null && topData.featuredAppIcon.size() > 0) {
			LinearLayout cnt = (LinearLayout) rootView.findViewById(R.id.container_featured_apps);
			int i = 0;
			for (Feature item : topData.featuredAppIcon) {
				List<CCHorizontalMaterialView.MaterialItem> items = new ArrayList<>();
				for (SimpleIcon icon : item.icons) {
					items.add(CCHorizontalMaterialView.MaterialItem.fromIcon(icon));
				}
				if (!items.isEmpty()) {
					CCHorizontalMaterialView v = new CCHorizontalMaterialView(getActivity());
					if (i % 2 == 1) {
						v.setBackgroundColor(getResources().getColor(R.color.feature_item_bg));
					}
					v.setBuilder(new CCHorizontalMaterialView.MaterialBuilder().setItems(items).setKind(item.type).setTitle(item.title)
							.setListener(this).setReadMore(false).setMoreButton(true).setTag(item).setDivider(false));
					cnt.addView(v);
					i++;
				}
			}
		}
	}

	/**
	 * Stacks each bottom special as a full-width image with a 12 dp bottom margin; each tap passes
	 * that item's URLs and types to clickUrl.
	 */
	private void bindSpecialBottom() {
		if (topData.specialBottom != null && topData.specialBottom.size() > 0) {
			LinearLayout wrapper = (LinearLayout) rootView.findViewById(R.id.search_special_bottoms);
			for (int i = 0; i < topData.specialBottom.size(); i++) {
				final Special item = topData.specialBottom.get(i);
				ScaleImageView v = new ScaleImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = NumberUtil.dpToPx(12);
				v.setLayoutParams(lp);
				BitmapUtil.loadImage(getActivity(), 0, item.image, v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickUrl(item.subClickUrl, item.subClickType, item.clickType, item.clickUrl, "search");
					}
				});
				wrapper.addView(v);
			}
		}
	}

	/**
	 * Maps a section tag to a destination. Most tags push a list or ranking fragment, while -26
	 * and -19 post a tab-change event instead. A long outside int range becomes 912, which matches
	 * no case, so it reaches the default branch, and that branch uses the original long id.
	 */
	protected void onPushTarget(long targetId) {
		int target;
		if (targetId < Integer.MIN_VALUE || targetId > Integer.MAX_VALUE) {
			target = 912;
		} else {
			target = (int) targetId;
		}
		Logger.logError(targetId);
		switch (target) {
			case -22:
				AppPrefs.trackEvent("top_push_section", "hot_icon");
				nextFragment(BaseListFragment.initIcon(
						new SearchContent(), -1, -1, -1, -1,
						-1, "attention",
						-1, "recommended", 0,
						getString(R.string.title_hot_icon), true, false, true));
				break;
			case -11:
				AppPrefs.trackEvent("top_push_section", "new_icon");
				nextFragment(BaseListFragment.initIcon(
						new SearchContent(), -1, -1, -1, -1,
						-1, "all",
						-1, "new", 0,
						getString(R.string.title_new_icon), true, false, true));
				break;
			case -23:
				AppPrefs.trackEvent("top_push_section", "hot_wp");
				nextFragment(BaseListFragment.initWp(
						new SearchContent(), -1, -1, -1, -1,
						-1, "attention",
						-1, "recommended", 0,
						getString(R.string.title_hot_wp), true, false, true));
				break;
			case -12:
				AppPrefs.trackEvent("top_push_section", "new_wp");
				nextFragment(BaseListFragment.initWp(
						new SearchContent(), -1, -1, -1, -1,
						-1, "all",
						-1, "new", 0,
						getString(R.string.title_new_wp), true, false, true));
				break;
			case -24:
				AppPrefs.trackEvent("top_push_section", "hot_hs");
				nextFragment(BaseListFragment.initHs(
						new SearchContent(), "custom",
						-1, -1, -1, "", "recommended", 0,
						getString(R.string.title_hot_hs), true, false, true, "attention"));
				break;
			case -26:
				AppPrefs.trackEvent("top_push_section", "new_hs");
				// The double-brace block is an anonymous subclass whose initializer sets the tab
				// before the event is posted.
				EventBus.getDefault().post(new MainTopFragment.TabChangeEvent() {{
					tab = MainTopFragment.Tab.ROUNGE;
				}});
				break;
			case -13:
				AppPrefs.trackEvent("top_push_section", "rank_icon");
				nextFragment(SearchRankFragment.newInstance("icon"));
				break;
			case -14:
				AppPrefs.trackEvent("top_push_section", "rank_wp");
				nextFragment(SearchRankFragment.newInstance("wp"));
				break;
			case -27:
				AppPrefs.trackEvent("top_push_section", "rank_hs");
				nextFragment(SearchRankFragment.newInstance("hs"));
				break;
			case -15:
				AppPrefs.trackEvent("top_push_section", "rank_user");
				nextFragment(SearchRankFragment.newInstance("user"));
				break;
			case -19:
				AppPrefs.trackEvent("top_push_section", "store");
				EventBus.getDefault().post(new MainTopFragment.TabChangeEvent() {{
					tab = MainTopFragment.Tab.OTHER;
				}});
				break;
			case -25:
				AppPrefs.trackEvent("top_push_section", "hot_user");
				nextFragment(HotUserFragment.newInstance("creator", "hot"));
				break;
			case -16:
				nextFragment(SearchResultFragment.newInstance("Icon/FutureSearch", getString(R.string.comming_soon_icon_short), 0));
				break;
			case -17:
				nextFragment(SearchResultFragment.newInstance("Wp/FutureSearch", getString(R.string.comming_soon_wp_short), 0));
				break;
			case -20:
				nextFragment(SearchResultFragment.newInstance("Content/LegendIconSearch", getString(R.string.legend_icons), 0));
				break;
			case -21:
				nextFragment(SearchResultFragment.newInstance("Content/LegendWpSearch", getString(R.string.legend_wps), 0));
				break;
			case -29:
				AppPrefs.trackEvent("top_push_section", "myboard_list");
				nextFragment(MyboardSearchFragment.newInstance());
				break;
			default:
				// Any other id opens the attention icon search for that id, with its title taken
				// from attentionNames.
				nextFragment(SearchResultFragment.newInstance("Content/AttentionIconSearch", attentionNames != null ? attentionNames.get(targetId) : "", targetId));
				break;
		}
	}

	/**
	 * categoryType 1 opens the store detail page; any other value opens the regular item page.
	 */
	protected void openIconStore(long iconId, int categoryType) {
		if (categoryType == 1) {
			nextFragment(StoreDetailFragment.newInstance("icon", iconId, true));
		} else {
			nextFragment(IconDetailFragment.openItemPage(iconId));
		}
	}

	protected void openWallpaperStore(long wpId, int categoryType) {
		if (categoryType == 1) {
			nextFragment(StoreDetailFragment.newInstance("wp", wpId, true));
		} else {
			nextFragment(WallpaperDetailFragment.openItemPage(wpId));
		}
	}

	protected void openHomescreen(long hsId) {
		nextFragment(HsDetailFragment.openItemPage(hsId));
	}

	protected void openMyboard(long targetId) {
		nextFragment(MyboardDetailFragment.newInstanceById(targetId));
	}

	protected void openUser(long userId) {
		nextFragment(UserDetailFragment.newInstance(userId));
	}

	/**
	 * Opens an icon list narrowed to one app by putting an App with that id and name into the
	 * search query.
	 */
	protected void openAppIcons(long appId, String appName) {
		SearchContent q = new SearchContent();
		App a = new App();
		a.id = appId;
		a.name = appName;
		q.app = a;
		nextFragment(BaseListFragment.initIcon(q, -1, -1,
				-1, -1, -1, "all",
				-1, "recommended", 0, appName, true, true, false));
	}

	/**
	 * Removing pending callbacks before posting keeps a single rotation chain; without it, each
	 * resume would add another chain. It posts only when there are more boards than rows, e.g. 2
	 * linked plus 3 recommended against 3 rows.
	 */
	@Override public void onResume() {
		if (bannerView != null) bannerView.setRunFlg(true);

		resumed = true;
		handler.removeCallbacks(myboardRotator);
		if (linkedMyboards != null && recommendedMyboards != null
				&& linkedMyboards.size() + recommendedMyboards.size() > myboardSlots) {
			handler.postDelayed(myboardRotator, 5 * 1000);
		}
		super.onResume();
	}

	/**
	 * The pending rotation is not removed here; when it fires it sees resumed false and does not
	 * repost, which ends the chain.
	 */
	@Override public void onPause() {
		if (bannerView != null) bannerView.setRunFlg(false);

		resumed = false;
		super.onPause();
	}

	/**
	 * Builds the myboard rows and starts rotation. It needs both lists to be non-empty; otherwise
	 * it returns before touching the section. The total count decides how many rows are shown and
	 * whether rotation starts.
	 */
	protected void bindMyboards(ArrayList<SimpleMyboard> current, ArrayList<SimpleMyboard> recommend) {
		if (current == null) current = new ArrayList<>();
		if (recommend == null) recommend = new ArrayList<>();

		if (current.size() == 0 || recommend.size() == 0) {
			return;
		}
		int size = current.size() + recommend.size();

		this.linkedMyboards = current;
		this.recommendedMyboards = recommend;
		View section = rootView.findViewById(R.id.section_myboard_rotation);
		section.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onPushTarget(-29L);
			}
		});
		myboardContainer = (LinearLayout) section.findViewById(R.id.myboard_container);
		myboardContainer.removeAllViews();

		// 実際に表示するのは3つ
		if (3 > size) myboardSlots = size;

		// Adds one row view per slot; rotateMyboard addresses rows by child index, so the child
		// count must equal myboardSlots.
		for (int i = 0; i < myboardSlots; i++) {
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.control_myboard_item, null);
			myboardContainer.addView(v);
		}
		// 最初にどれに出すかの初期化
		int count = myboardContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			rotateMyboard();
		}

		// With no more boards than rows every board is already on screen, so no rotation is
		// scheduled.
		if (size > myboardSlots) {
			try {
				handler.removeCallbacks(myboardRotator);
			} catch (Exception e) {
			}
			handler.postDelayed(myboardRotator, 5 * 1000);
		}
	}

	/**
	 * Converts items by runtime type into material items and drops objects of any other type.
	 * items must be non-null for the loop, and target must name a CCHorizontalMaterialView in the
	 * layout.
	 */
	private void bindHorizontalList(List<?> items, int target, String label, String type, boolean ranked, boolean recommend, boolean more, boolean ranking, final int pushTarget) {
		List<CCHorizontalMaterialView.MaterialItem> newIcons = new ArrayList<>();
		for (Object obj : items) {
			if (obj instanceof SimpleIcon) {
				newIcons.add(CCHorizontalMaterialView.MaterialItem.fromIcon((SimpleIcon) obj));
			} else if (obj instanceof SimpleHs) {
				newIcons.add(CCHorizontalMaterialView.MaterialItem.fromHs((SimpleHs) obj));
			} else if (obj instanceof SimpleWp) {
				newIcons.add(CCHorizontalMaterialView.MaterialItem.fromWp((SimpleWp) obj));
			} else if (obj instanceof SimpleUser) {
				newIcons.add(CCHorizontalMaterialView.MaterialItem.fromUser((SimpleUser) obj));
			} else if (obj instanceof SimpleUser7) {
				newIcons.add(CCHorizontalMaterialView.MaterialItem.fromUser7((SimpleUser7) obj));
			}
		}
		CCHorizontalMaterialView material = (CCHorizontalMaterialView) rootView.findViewById(target);
		material.setBuilder(new CCHorizontalMaterialView.MaterialBuilder()
						.setItems(newIcons)
						.setKind(type)
						.setTitle(label)
						.setListener(this)
						.setDivider(ranked)
						.setReadMore(recommend)
						.setMoreButton(more)
						.setNumbered(ranking)
						.setTag(pushTarget)
		);
	}

	private void rotateMyboard() {
		// The last slot shows linked boards and every other slot shows recommended ones. Each list is cycled
		// with its own position modulo its size. With 3 slots, calls 0, 1 and 2 give recommended,
		// recommended, linked.
		int index = myboardIndex % myboardSlots;
		SimpleMyboard myboard;
		if (index < myboardSlots - 1) {
			myboard = recommendedMyboards.get(recommendedPos % recommendedMyboards.size());
			recommendedPos++;
		} else {
			myboard = linkedMyboards.get(linkedPos % linkedMyboards.size());
			linkedPos++;
		}
		// index is below myboardSlots, which matches the number of rows bindMyboards created, so
		// the child exists.
		bindMyboardItem(myboard, myboardContainer.getChildAt(index));
		myboardIndex++;
	}

	/**
	 * Fills one row and replays the slide-in animation. Fill-after keeps the animation's end state
	 * once it finishes, so the row stays in place.
	 */
	private void bindMyboardItem(final SimpleMyboard myboard, View container) {
		container.setVisibility(View.INVISIBLE);

		TextView tvUser = (TextView) container.findViewById(R.id.text_name);
		tvUser.setText(myboard.userName);
		TextView tvMyboard = (TextView) container.findViewById(R.id.text_desc);
		tvMyboard.setText(myboard.comment);

		CCUserImageView userImage = (CCUserImageView) container.findViewById(R.id.image_user);
		userImage.setBuilder(new CCUserImageView.Builder(myboard).withTheme(CCUserImageView.Theme.DARK));
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMyboard(myboard.id);
			}
		});
		Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_contents_slide_in);
		ani.setFillAfter(true);
		ani.setFillEnabled(true);
		container.startAnimation(ani);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the first special in the left image and the second in the right, each with weight 1 and
	 * 4 dp on the inner side, so the pair splits the width evenly. Any index above 1 would also
	 * use the right image, so callers pass two items.
	 */
	protected void bindSpecialPair(List<Special> specials, final int target, final String eventLabel) {
		View v = rootView.findViewById(target);
		for (int i = 0; i < specials.size(); i++) {
			ScaleImageView iv;
			if (i == 0) {
				iv = (ScaleImageView) v.findViewById(R.id.image_left);
			} else {
				iv = (ScaleImageView) v.findViewById(R.id.image_right);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1
			);
			if (i == 0) {
				lp.rightMargin = NumberUtil.dpToPx(4);
			} else {
				lp.leftMargin = NumberUtil.dpToPx(4);
			}
			iv.setLayoutParams(lp);

			BitmapUtil.loadImage(getActivity(), 0, specials.get(i).image, iv);
			final Special s = specials.get(i);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logs the section label and the special id before acting on the click.
					AppPrefs.trackEventWithLabel("common_banner_push", eventLabel, Long.toString(s.id));
					clickUrl(s.subClickUrl, s.subClickType, s.clickType, s.clickUrl, "search");
				}
			});
		}
	}

	/**
	 * Shows the legend banner with a placeholder drawable until the image has loaded.
	 */
	protected void bindSpecialBanner(final Special special) {
		ScaleImageView imageView = (ScaleImageView) rootView.findViewById(R.id.special_legend);
		BitmapUtil.loadImage(getActivity(), R.drawable.default_img_1x32, special.image, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickUrl(special.subClickUrl, special.subClickType, special.clickType, special.clickUrl, "search");
			}
		});
	}

	protected void bindSearchRequest() {
		ScaleImageView banner = (ScaleImageView) rootView.findViewById(R.id.search_request_image);
		banner.setImageResource(R.drawable.wallpaper_request);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				nextFragment(new SearchReqeustUserFragment());
			}
		});
	}

	/**
	 * Builds the looping top banner only while its container is empty, so rebinding keeps the
	 * running banner. An empty list removes the banner and hides the container.
	 */
	protected void bindBanner(List<Special> specials) {
		if (bannerContainer == null || bannerContainer.getChildCount() > 0) {
			return;
		}
		if (specials == null || specials.size() == 0) {
			bannerView = null;
			bannerContainer.removeAllViews();
			bannerContainer.setVisibility(View.GONE);
			return;
		}

		bannerIndicator.setPageCount(specials.size());
		bannerIndicator.setCurrentPage(0);

		bannerView = new LoopDekaBannerView(getActivity(), specials, "search", new LoopDekaBannerView.OnBannerClickListener() {
			@Override
			public void onBannerIntent(Intent intent, long id, String label) {
				AppPrefs.trackEventWithLabel("common_banner_push", "top_big", Long.toString(id));
				startActivity(intent);
			}

			@Override
			public void onBannerFragment(Fragment fragment, long id, String label) {
				AppPrefs.trackEventWithLabel("common_banner_push", "top_big", Long.toString(id));
				nextFragmentWithTag(fragment, "tag_webview_fragment");
			}

			// Keeps the page indicator in step with the banner's current position.
			@Override
			public void onBannerSelected(long id, String label) {
				if (bannerView != null)
					bannerIndicator.setCurrentPage(bannerView.getCurrentPosition());
			}
		});

		// Stops the scroll view from taking the gesture so horizontal swipes reach the banner.
		// Returning false leaves the banner to handle the touch itself.
		bannerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				contentScroll.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		bannerContainer.addView(bannerView);
	}

	/**
	 * Stops the banner and clears resumed, so the rotation chain ends with the view.
	 */
	@Override
	public void onDestroyView() {
		if (bannerView != null) {
			bannerView.stop();
		}
		resumed = false;
		super.onDestroyView();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		MyApplication.hideKeyboard(rootView);
	}

	/**
	 * Each type carries the label sent with the event-banner analytics event.
	 */
	enum EventLinkType {
		LINKED("2"), INSTALLED("1-B"), NOT_INSTALLED("1-A");
		public String label;

		EventLinkType(String s) {
			label = s;
		}
	}

	/**
	 * A -19 tag (store sections) forces the store detail path for icons and wallpapers. Unknown
	 * kinds are ignored.
	 */
	@Override
	public void onItemClick(Object target, String kind, long id, int isStore) {
		if (target.equals(-19))
			isStore = 1;
		switch (kind) {
			case "icon":
				openIconStore(id, isStore);
				break;
			case "hs":
				openHomescreen(id);
				break;
			case "wp":
				openWallpaperStore(id, isStore);
				break;
			case "user":
				openUser(id);
				break;
		}
	}

	/**
	 * A Feature tag opens a list filtered by its tags, color and user; an app id with a name takes
	 * precedence for icons. Any other tag is cast to Integer and widened to long for onPushTarget.
	 */
	@Override
	public void onMoreClick(Object pushTarget, String kind) {
		if (pushTarget instanceof Feature) {
			Feature feature = (Feature) pushTarget;
			SearchContent q = new SearchContent();
			q.isNarrowDisable = true;
			q.tagIds = feature.tagIds;
			Color c = new Color();
			c.id = feature.colorId;
			q.color = c;

			// Writes -1 back into the shared Feature, so later clicks on the same row see -1 too.
			if (feature.userId == 0) feature.userId = -1;

			switch (feature.type) {
				case "icon":
					// アプリ絞込
					if (feature.applicationId > 0 && !TextUtils.isEmpty(feature.applicationName)) {
						openAppIcons(feature.applicationId, feature.applicationName);
						return;
					}

					nextFragment(BaseListFragment.initIcon(q, feature.userId,
							-1,
							-1,
							-1,
							-1,
							"all",
							-1,
							"",
							0,
							feature.title, true, false, false));
					break;
				case "wp":
					nextFragment(BaseListFragment.initWp(q, feature.userId,
							-1, -1, -1,
							-1, "all",
							-1, "", 0,
							feature.title, true, false, false));
					break;
				case "hs":
					nextFragment(BaseListFragment.initHs(q, "custom",
							feature.userId, -1, -1, "", "", 0,
							feature.title, true, false, false, ""));
					break;
			}
		} else {
			onPushTarget((Integer) pushTarget);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_search_fragment, menu);
		setUpActionBar("CocoPPa", false);
	}
}
