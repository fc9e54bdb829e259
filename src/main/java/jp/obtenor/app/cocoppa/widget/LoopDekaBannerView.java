/*
 * Horizontal banner carousel: a ViewPager shows each Special as an image page, advances one page
 * every 3 seconds, and turns taps into Intents or WebViewFragments for an OnBannerClickListener.
 * The list is stored three times over, and paging starts at the first item of the middle copy.
 * AutoScrollHandler cycles only within that middle copy, which leaves a full copy on each side for
 * manual swipes. initView builds the pager, schedules the first auto-scroll message and reports
 * the starting banner. stop, also called on detach from the window, ends the scrolling loop, and
 * page selections after the first are reported through onBannerSelected.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.Special;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.PicassoProvider;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.customviews.ScaleImageView;

public class LoopDekaBannerView extends LinearLayout implements
		ViewPager.OnPageChangeListener {
	/**
	 * Callbacks for the host: a tap yields either an Intent or a Fragment to show, and each
	 * reported page change yields the banner's id and image URL.
	 */
	public interface OnBannerClickListener {
		public void onBannerIntent(Intent intent, long id, String imgUrl);

		public void onBannerFragment(Fragment fragment, long id, String imgUrl);

		public void onBannerSelected(long id, String imgUrl);
	}

	private Context context;
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private AutoScrollHandler handler;
	/**
	 * After construction this holds three copies of the given list, so its size is three times the
	 * banner count.
	 */
	private List<Special> specials = new ArrayList<Special>();
	/**
	 * While false, AutoScrollHandler neither moves the pager nor schedules another message.
	 */
	private boolean runFlg = true;
	private OnBannerClickListener listener;
	private String refererUrl = "";
	/**
	 * Counts onPageSelected calls; the first one is not reported to the listener.
	 */
	private int pageChangeCount = 0;

	public LoopDekaBannerView(Context context, List<Special> specials,
			String refererUrl, OnBannerClickListener listener) {
		super(context);
		this.context = context;
		// The same list is added three times: with 4 banners, positions 0-3, 4-7 and 8-11 hold the
		// same Special objects in the same order.
		this.specials.addAll(specials);
		this.specials.addAll(specials);
		this.specials.addAll(specials);
		this.listener = listener;
		this.refererUrl = refererUrl;
		initView();

	}

	public void initView() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loop_deka_banner_list, this, true);
		viewPager = (ViewPager) findViewById(R.id.list_banner_deka);
		viewPager.setOnPageChangeListener(this);
		// resize container height
		int height = (MyApplication.getScreenWidth(context) - NumberUtil
				.dpToPx(72.0F)) * 288 / 720;
		// height = (screen width - 72 dp) * 288 / 720 in integer pixels; for example, a 1080 px
		// screen where 72 dp is 216 px gives 864 * 288 / 720 = 345 px.
		ViewGroup.LayoutParams param = viewPager.getLayoutParams();
		param.height = height;
		viewPager.setLayoutParams(param);
		// An existing handler is reused; stop sets the field to null.
		if (handler == null) {
			handler = new AutoScrollHandler();
		}
		if (specials.size() == 0) {
			viewPager.setVisibility(View.GONE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			viewPager.setAdapter(new BannerPagerAdapter(specials));
			// The first auto-scroll fires 3 seconds later, and handleMessage then reschedules
			// itself every 3 seconds while runFlg is true. A new Message has what 0, which is the
			// code that stop removes.
			Message msg = new Message();
			handler.sendMessageDelayed(msg, 1000 * 3);
			// Starts on the first item of the middle copy: with 12 entries, that is position 4.
			viewPager.setCurrentItem(specials.size() / 3 + 0);
		}
		// without banners there is no adapter and nothing is selected
		if (specials.size() > 0) {
			// Reports the starting banner here; onPageSelected does not report its first call.
			Special special = ((BannerPagerAdapter) viewPager.getAdapter())
					.getSpecials().get(viewPager.getCurrentItem());
			if (listener != null) {
				listener.onBannerSelected(special.id, special.image);
			}
		}
	}

	/**
	 * Clears runFlg and drops every pending message with what 0, which covers each message this
	 * class sends, then releases the handler.
	 */
	public void stop() {
		setRunFlg(false);
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	public synchronized void setRunFlg(boolean runFlg) {
		this.runFlg = runFlg;
	}

	public boolean getRunFlg() {
		return runFlg;
	}

	/**
	 * Replaces only this field: the adapter keeps the list it was built with, while
	 * AutoScrollHandler takes its bounds from this one.
	 */
	public void setList(List<Special> specials) {
		this.specials = null;
		this.specials = specials;
	}

	public void setListener(OnBannerClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Pager adapter over the tripled list; each page is a FrameLayout that wraps a ScaleImageView.
	 */
	class BannerPagerAdapter extends PagerAdapter {
		private List<Special> specials;

		public BannerPagerAdapter(List<Special> specials) {
			this.specials = specials;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the frame itself as the page key, so an identity comparison
			// is enough.
			return view == (View) object;
		}

		@Override
		public int getCount() {
			return specials == null ? 0 : specials.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			FrameLayout frame = new FrameLayout(getContext());
			// 4 dp of padding on the left and right separates neighbouring banners.
			int value = NumberUtil.dpToPx(4.0F);
			frame.setPadding(value, 0, value, 0);
			final ScaleImageView view = new ScaleImageView(context);

			frame.addView(view);
			view.setOnTouchListener(null);
			if (specials != null) {
				final Special item = specials.get(position);
				try {
					// Loaded with fit() to the view's size, high priority and RGB_565 pixels,
					// showing loading2_img while loading and on error.
					PicassoProvider.getInstance(context).load(item.image)
							.fit().priority(Picasso.Priority.HIGH)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.loading2_img).error(R.drawable.loading2_img)
							.noFade().into(view);

				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the page requests garbage collection and falls back to
					// the placeholder image.
					System.gc();
					view.setImageResource(R.drawable.loading2_img);
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// For popMode continue, the target depends on the count
						// UserPrefs.countLoginDaysSince returns for continueStartDate (yyyyMMdd).
						// A count of 0 ignores the tap; otherwise the continueContents entry at
						// count-1, capped at continueLimit-1, supplies clickUrl. For example, with
						// continueLimit 5, count 2 picks index 1 and count 7 picks index 4. A date
						// that fails to parse keeps the existing clickUrl.
						if(!TextUtils.isEmpty(item.popMode) && item.popMode.equals("continue")){
							try {
								Date d = (new SimpleDateFormat("yyyyMMdd")).parse(item.continueStartDate);
								Calendar cal = Calendar.getInstance();
								cal.setTime(d);
								int count = UserPrefs.countLoginDaysSince(cal);
								if(count == 0){
									return;
								}else {
									// This writes into the shared Special, and the same object
									// sits at three positions of the list, so all three pages then
									// use the new URL.
									item.clickUrl = item.continueContents.get(count > item.continueLimit ? item.continueLimit-1 : count-1).clickUrl;
								}
							} catch (ParseException e) {
								//デフォで進ませる
							}
						}
						Logger.logError("-------clickUrl:"+item.clickUrl);
						Logger.logError("-------subclickUrl:"+item.subClickUrl);
						// A non-blank subClickUrl is tried first. If AppUtils.canOpenUrl accepts
						// it, it opens as an ACTION_VIEW intent. An http or https subClickUrl
						// opens in a WebViewFragment when subClickType is app, and as an intent
						// otherwise. Any other subClickUrl falls back to clickUrl and clickType.
						// With no listener set, no branch has any effect.
						if (!StringUtil.isBlank(item.subClickUrl)) {
							// 外部Urlの場合
							if (AppUtils.canOpenUrl(context, item.subClickUrl)) {
								Uri uri = Uri.parse(item.subClickUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								if (listener != null) {
									listener.onBannerIntent(intent, item.id,
											item.image);
								}
							} else if (item.subClickUrl.contains("http://")
									|| item.subClickUrl.contains("https://")) {
								if ("app".equals(item.subClickType)) {
									if (listener != null) {
										listener.onBannerFragment(
												WebViewFragment.newInstance(
														item.subClickUrl,
														refererUrl), item.id,
												item.image);
									}
								} else {
									Uri uri = Uri
											.parse(specials.get(position).subClickUrl);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									if (listener != null) {
										listener.onBannerIntent(intent, item.id,
												item.image);
									}
								}

							} else {
								if ("app".equals(specials.get(position).clickType)) {
									if (listener != null) {
										listener.onBannerFragment(
												WebViewFragment.newInstance(
														item.clickUrl,
														refererUrl), item.id,
												item.image);
									}
								} else {
									Uri uri = Uri
											.parse(specials.get(position).clickUrl);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									if (listener != null) {
										listener.onBannerIntent(intent, item.id,
												item.image);
									}
								}
							}
						} else {
							// Without subClickUrl, a clickType of app opens clickUrl in a
							// WebViewFragment with refererUrl, and any other value opens it as an
							// ACTION_VIEW intent.
							if ("app".equals(specials.get(position).clickType)) {
								if (listener != null) {
									listener.onBannerFragment(
											WebViewFragment.newInstance(
													item.clickUrl, refererUrl),
											item.id, item.image);
								}
							} else {
								Uri uri = Uri
										.parse(specials.get(position).clickUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								if (listener != null) {
									listener.onBannerIntent(intent, item.id,
											item.image);
								}
							}

						}
					}
				});
			}
			container.addView(frame);
			return frame;
		}

		public List<Special> getSpecials() {
			return specials;
		}

	}

	/**
	 * Drives auto-scrolling: each message moves the pager one page and posts the next message 3
	 * seconds later, until runFlg turns false.
	 */
	class AutoScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (getRunFlg()) {
				Logger.logError("[LoopBannerView]page:"
						+ viewPager.getCurrentItem());
				// With 12 entries the pager goes 4, 5, 6, 7 and then back to 4, since 7 >= 12 / 3
				// * 2 - 1; a page the user swiped past that bound, such as 10, also returns to 4.
				if (viewPager.getCurrentItem() >= specials.size() / 3 * 2 - 1) {
					viewPager.setCurrentItem(specials.size() / 3);
				} else {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
				msg = new Message();
				sendMessageDelayed(msg, 1000 * 3);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public int getCurrentPosition() {
		return viewPager.getCurrentItem();
	}

	/**
	 * Installs the listener on the pager rather than on this outer layout.
	 */
	@Override
	public void setOnTouchListener(final OnTouchListener l) {
		viewPager.setOnTouchListener(l);
	}

	@Override
	public void onPageSelected(int arg0) {
		// Skips the first selection; later ones report the banner at the pager's current position
		// in the adapter's list.
		if(++pageChangeCount >= 2){
			Special special = ((BannerPagerAdapter) viewPager.getAdapter())
					.getSpecials().get(viewPager.getCurrentItem());
			if (listener != null) {
				listener.onBannerSelected(special.id, special.image);
			}
		}
	}
}
