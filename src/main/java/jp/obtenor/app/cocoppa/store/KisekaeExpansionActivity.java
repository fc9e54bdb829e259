/*
 * Shows a full-screen preview of a theme as a two-page pager of home and lock wallpapers, with a
 * download button whose state comes from the price and sale status extras. onCreate parses the
 * theme details from JSON. It then loads images one after another: the home wallpaper, then the
 * lock wallpaper, then each icon in detail.useIcon in order. Only after the last icon arrives does
 * composeIcons draw the rounded icons in a four-column grid on a transparent layer the size of the
 * home image. That layer and both wallpapers are handed to KisekaePreviewPagerAdapter. The options
 * menu item toggles the adapter's overlay.
 */
package jp.obtenor.app.cocoppa.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeDetail;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

public class KisekaeExpansionActivity extends BaseActivity implements
		View.OnClickListener {

	private String homeImageUrl;
	private String lockImageUrl;
	private Bitmap homeBitmap;
	private Bitmap lockBitmap;
	private int price;
	private Button downloadButton;
	private BitmapFactory.Options decodeOptions;
	private boolean isLocked;
	private ViewPager viewPager;
	private RelativeLayout previewContainer;
	private KisekaePreviewPagerAdapter adapter;
	private LoadingDialog loadingDialog;
	private ImageLoadTask imageLoadTask;
	private TextView priceText;
	private ImageView coinIcon;
	private KisekaeDetail detail;
	private Button nextButton;
	private Button prevButton;
	private Menu menu;
	private ArrayList<Bitmap> iconBitmaps;
	private LinearLayout bottomLayout;
	/**
	 * Sizes of the icon layout, scaled by homeBitmap width / 740 in composeIcons.
	 */
	private final int iconSize = 132;
	private final int topMargin = 39;
	private final int iconGap = 44;

	/**
	 * key_home_image and key_lock_image must both be non-null, or onCreate finishes at once.
	 */
	public static Intent createIntent(Context context, String homeImageUrl,
			String lockImageUrl, boolean isLocked, int price, int point,
			String title, int status, String json) {
		Intent intent = new Intent(context, KisekaeExpansionActivity.class);
		intent.putExtra("key_home_image", homeImageUrl);
		intent.putExtra("key_lock_image", lockImageUrl);
		intent.putExtra("key_is_lock", isLocked);
		intent.putExtra("key_price", price);
		intent.putExtra("key_amout_point", point);
		intent.putExtra("key_kisekae_title", title);
		intent.putExtra("key_sale_status", status);
		intent.putExtra("key_json", json);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeImageUrl = getIntent().getStringExtra("key_home_image");
		lockImageUrl = getIntent().getStringExtra("key_lock_image");
		isLocked = getIntent().getBooleanExtra("key_is_lock", false);
		// The two URLs are only checked here. The images themselves are loaded from detail.imageWp
		// and detail.imageLock.
		if (homeImageUrl == null || lockImageUrl == null) {
			finish();
			return;
		}
		// A missing price defaults to -1, which initViews treats as free.
		price = getIntent().getIntExtra("key_price", -1);
		String json = getIntent().getStringExtra("key_json");
		Gson gson = new Gson();
		detail = gson.fromJson(json, KisekaeDetail.class);
		iconBitmaps = new ArrayList<>();
		setContentView(R.layout.activity_expansion_kisekae);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
		decodeOptions = new BitmapFactory.Options();
		loadImages();

	}

	private void loadImages() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		// The lock image is requested only after the home image arrives non-null. The loading
		// dialog closes when the lock image comes back, or straight away if the home load fails.
		// Both loads share decodeOptions.
		imageLoadTask = new ImageLoadTask(this, detail.imageWp.image,
				decodeOptions, false, new ImageLoadTask.ImageResultListener() {

					@Override
					public void getImageExcute(Bitmap bitmap) {
						if (!isFinishing() && bitmap != null) {
							homeBitmap = bitmap;
							Logger.logError(detail.id);
							Logger.logError(bitmap.getWidth());
							Logger.logError(bitmap.getHeight());
							Logger.logError(KisekaeExpansionActivity.this.detail.imageWp.imageWidth);
							Logger.logError(KisekaeExpansionActivity.this.detail.imageWp.imageHeight);
									ImageLoadTask task = new ImageLoadTask(
											KisekaeExpansionActivity.this,
											detail.imageLock.image,
											decodeOptions,
											false,
											new ImageLoadTask.ImageResultListener() {

												@Override
												public void getImageExcute(
														final Bitmap bitmap) {
													try{
													loadingDialog.dismiss();
													}catch(Exception e) {}
													if (!isFinishing()
															&& bitmap != null) {
														Logger.logError(bitmap
																.getWidth());
														Logger.logError(bitmap
																.getHeight());
														lockBitmap = bitmap;
														// Icon loading starts only once both wallpapers are
														// present.
														loadUseIcon(0);
													}
												}
											});
									task.execute();
						} else {
							try{
							if(loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							}catch(Exception e){}
						}
					}
				});
		imageLoadTask.execute();
	}

	/**
	 * Each loaded icon triggers the request for the next index, so iconBitmaps keeps the order of
	 * detail.useIcon. A null bitmap stops the chain, and composeIcons never runs, leaving the
	 * preview hidden.
	 */
	private void loadUseIcon(final int index) {
		ImageLoadTask task = new ImageLoadTask(this, detail.useIcon.get(index).image,
				1, false, new ImageLoadTask.ImageResultListener() {
					
					@Override
					public void getImageExcute(Bitmap bitmap) {
						if(bitmap != null) {
							iconBitmaps.add(bitmap);
							if(index < detail.useIcon.size() - 1) {
								loadUseIcon(index + 1);
							} else {
								composeIcons();
							}
						}
					}
				});
		task.execute();
	}
		private void composeIcons() {
			if(homeBitmap != null){
			Bitmap bitmap = Bitmap.createBitmap(homeBitmap.getWidth(), homeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// All sizes scale with home width / 740. For a width of 1480 the factor is 2, giving
			// an icon of 264, a gap of 88 and a margin of 78.
			int iconSizePx = (int)(iconSize * (homeBitmap.getWidth() / 740f));
			int iconGapPx = (int)(iconGap * (homeBitmap.getWidth() / 740f));
			int topMarginPx = (int)(topMargin * (homeBitmap.getWidth() / 740f));
			List<Bitmap> roundedBitmaps = new ArrayList<>();
			for(int i = 0; i < iconBitmaps.size(); i++) {
				Bitmap src = iconBitmaps.get(i);
			    Bitmap resizedBitmap = Bitmap.createScaledBitmap(
			    		src, iconSizePx, iconSizePx, false);  
				Paint paint = new Paint();
				paint.setAntiAlias( true);
				paint.setFilterBitmap(true);
				
			    Bitmap output = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888);
			    Canvas c = new Canvas(output);

			    // Each icon is scaled to a square and clipped to a rounded rectangle with a fixed
			    // 23-pixel corner radius. The rectangle is painted opaque, and SRC_IN then keeps
			    // only the icon pixels inside it.
			    c.drawARGB(0, 0, 0, 0);
			    c.drawColor(Color.parseColor("#00000000"));
				
			    final Rect rect = new Rect(0, 0, iconSizePx, iconSizePx);
			    final RectF rectF = new RectF(rect);

			    paint.setColor(-1);
			    c.drawRoundRect(rectF, 23, 23, paint);

			    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			    c.drawBitmap(resizedBitmap, rect, rectF, paint);

			    paint.setXfermode(null);
			    roundedBitmaps.add(output);
			}
			
			for(int i = 0; i < roundedBitmaps.size(); i++) {
				
				// Icons fill four columns per row. With more than 12 icons, the first four go to a
				// bottom row at height - 32 - margin - iconSize, and the rest move up one row. For
				// example, at width 740 with 8 icons, icon 5 lands at x = 39 + 132 + 44 = 215 and
				// y = 32 + 39 + 200 = 271. With 13 icons, icon 4 lands at y = 71.
				int xIndex = i % 4;
				int yIndex = i / 4;
				if(i < 4 && roundedBitmaps.size() > 12) {
					if(detail.imageWp.imageHeight < 1136) {
					yIndex += 2;
					} else {
						yIndex += 3;
					}
				}
				int xPos = topMarginPx + iconSizePx * xIndex + iconGapPx * xIndex;
				int yPos = 32 + topMarginPx + (iconSizePx + iconGapPx + 24) * (roundedBitmaps.size() > 12 ? yIndex - 1 : yIndex);
				if(i < 4 && roundedBitmaps.size() > 12) {
					yPos = homeBitmap.getHeight() - 32 - topMarginPx - iconSizePx;
				}
				canvas.drawBitmap(roundedBitmaps.get(i), xPos, yPos, null);
				
			}
			List<Bitmap> bitmaps = new ArrayList<>();
			
			bitmaps.add(homeBitmap);
			bitmaps.add(lockBitmap);
			// The composed layer goes to the adapter separately from the two wallpapers.
			adapter = new KisekaePreviewPagerAdapter(this, bitmaps, bitmap);
			viewPager.setAdapter(adapter);
			previewContainer.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			// A locked preview opens on the lock page, page 1. Otherwise it opens on the home
			// page. The button on the edge side is hidden either way.
			if (isLocked) {
				viewPager.setCurrentItem(1);
				nextButton.setVisibility(View.INVISIBLE);
			} else {
				viewPager.setCurrentItem(0);
				prevButton.setVisibility(View.INVISIBLE);
			}

		}
	}
	
	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_bar);
		priceText = (TextView) findViewById(R.id.text_price);
		coinIcon = (ImageView) findViewById(R.id.image_coin);
		downloadButton = (Button) findViewById(R.id.button_buy);
		// A price of 0 or more shows a coin amount. A price of -1 shows free. Any other negative
		// price hides the download button.
		if (price >= 0) {
			priceText.setText(Integer.toString(price));
			downloadButton.setTag("not_purchased");
			coinIcon.setVisibility(View.VISIBLE);
		} else if (price == -1) {
			coinIcon.setVisibility(View.GONE);
			priceText.setText(R.string.free);
			downloadButton.setTag("purchased");
		} else {
			downloadButton.setVisibility(View.GONE);
		}
		// sale_statusに応じてDLボタンをグレー表示
		switch (getIntent().getIntExtra("key_sale_status",
				3)) {
	case 1:
			downloadButton.setEnabled(false);
			break;
		case 3:
			if (price == -1) {
				downloadButton.setEnabled(true);
			} else {
				downloadButton.setEnabled(false);
			}
			break;
		case 4:
			// DLボタン無効化
			downloadButton.setEnabled(false);
			break;
		}
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the button only returns key_dl_button_flg to the caller and closes the
				// preview.
				Intent intent = new Intent();
				intent.putExtra("key_dl_button_flg", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.pager);
		previewContainer = (RelativeLayout) findViewById(R.id.preview_container);
		nextButton = (Button) findViewById(R.id.button_next);
		nextButton.setOnClickListener(this);
		prevButton = (Button) findViewById(R.id.button_prev);
		prevButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With only two pages, page 0 hides Prev and page 1 hides Next.
				if (position == 0) {
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.VISIBLE);
				} else {
					prevButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.to_lock_image))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The adapter exists only after composeIcons, so the item does nothing until the
			// preview is built. The title names the page that the next toggle switches to.
			if (adapter != null && menu != null) {
				adapter.toggleOverlay();
				if (adapter.isOverlayVisible()) {
					menu.findItem(1).setTitle(getString(R.string.to_lock_image));
				} else {
					menu.findItem(1).setTitle(getString(R.string.to_home_image));
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Only the two wallpapers are recycled here. The composed layer and the icon bitmaps are
		// left alone.
		if (homeBitmap != null) {
			homeBitmap.recycle();
			homeBitmap = null;
		}
		if (lockBitmap != null) {
			lockBitmap.recycle();
			lockBitmap = null;
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			viewPager.setCurrentItem(1, true);
		} else if (v == prevButton) {
			viewPager.setCurrentItem(0, true);
		}
	}
}
