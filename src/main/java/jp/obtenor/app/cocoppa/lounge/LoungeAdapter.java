/*
 * Backs the lounge list of SearchItem rows and renders each row in one of three ways by its
 * category. A material row shows the user's content with like and download buttons, one sponsored
 * row uses a bundled image and another loads a sponsored image from a URL. getView inflates
 * row_lounge only when the base adapter's getView returns null and attaches a ViewHolder as the
 * row's tag; handleView then reads that holder back and binds the data. Material clicks go to the
 * LoungeListener given at construction, while sponsored rows open their link or material page
 * themselves.
 */
package jp.obtenor.app.cocoppa.lounge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.customviews.ScaleImageView;

public class LoungeAdapter extends BaseSelectAdapter<SearchItem> {
	ArrayList<SearchItem> items;
	private Context context;

	public LoungeAdapter(Context context, ArrayList<SearchItem> data,
			BaseSelectAdapter.LoungeListener mLoungeListener) {
		super(context, data, 10, mLoungeListener);
		this.items = data;
		this.context = context;
		// mLoungeListener is a field of the base adapter; it is set here too and is read by the
		// material click handlers in handleView.
		this.mLoungeListener = mLoungeListener;
	}

	/**
	 * Holds the views of one row_lounge row, which ButterKnife fills through the injector class
	 * when a holder is constructed.
	 */
	static class ViewHolder {
		@InjectView(R.id.image)
		ScaleImageView image;
		@InjectView(R.id.sponsored)
		TextView sponsoredTextView;
		@InjectView(R.id.layout_btn)
		LinearLayout btnLayout;
		@InjectView(R.id.user_name)
		TextView userNameTextView;
		@InjectView(R.id.likeButton)
		ImageView likeButton;
		@InjectView(R.id.dlButton)
		ImageView dlButton;

		@InjectView(R.id.ccUserImage)
		CCUserImageView ccUserImageView;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View row = super.getView(position, convertView, parent);
		ViewHolder holder;
		// A null row from the base adapter means there is no view to reuse, so a fresh one is
		// inflated and tagged with its holder; handleView needs that tag in both branches.
		if (row == null) {
			final View view = mInflater.inflate(R.layout.row_lounge, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
			return handleView(view, position);
		} else {
			holder = (ViewHolder) row.getTag();
			return handleView(row, position);
		}
	}

	private View handleView(View row, final int position) {
		final SearchItem data = getItem(position);
		ViewHolder holder = (ViewHolder) row.getTag();
		// Rows whose category matches no branch are returned with whatever content a recycled row
		// last held.
		if (data.category.equals(SearchItem.Category.MATERIAL)) {
			holder.btnLayout.setVisibility(View.VISIBLE);
			holder.sponsoredTextView.setVisibility(View.GONE);
			BitmapUtil.loadImage(context,
					BitmapUtil.getScreenBackgroundResId(data.imgHeight),
					data.getImgUrl(), holder.image);
			holder.ccUserImageView.setBuilder(new CCUserImageView.Builder(
					data.user.image).withUserId(data.user.id).withTheme(
					CCUserImageView.Theme.DARK));
			holder.userNameTextView.setText(data.getName());
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLoungeListener.onClickItem(data.getId());
				}
			});
			if (data.isGood == 0) {
				holder.likeButton.setImageResource(R.drawable.ico_heart);
			} else {
				holder.likeButton.setImageResource(R.drawable.ico_heart_active);
			}
			// Forwards the current isGood value and the row position along with the item id.
			holder.likeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLoungeListener.onClickLike(data.getId(), data.isGood,
							position);
				}
			});
			holder.dlButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLoungeListener.onClickDL(data.getId(), data.kisekaeFlg);
				}
			});
			// Taps on the row itself do nothing for material rows; only the image and the two
			// buttons respond.
			row.setOnClickListener(null);
		} else if (data.category.equals(SearchItem.Category.CCPLAY_CONTENTS)) {
			// Sponsored rows hide the buttons and show the sponsored label, and material rows
			// reverse both, because a recycled row may come from either kind.
			holder.btnLayout.setVisibility(View.GONE);
			holder.sponsoredTextView.setVisibility(View.VISIBLE);
			// This image comes from a bundled resource rather than a URL.
			holder.image.setImageResource(data.getResId());
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openAdLink(v);
				}
			});
		} else if (data.category.equals(SearchItem.Category.CCPH_CONTENTS)) {
			holder.btnLayout.setVisibility(View.GONE);
			holder.sponsoredTextView.setVisibility(View.VISIBLE);
			BitmapUtil.loadImage(context,
					BitmapUtil.getScreenBackgroundResId(data.imgHeight),
					data.ccphMaterial.image, holder.image);
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openCcphMaterial(data, v);
				}
			});
		}
		return row;
	}

	/**
	 * Records the click as an analytics event and then opens a fixed link; FLAG_ACTIVITY_NEW_TASK
	 * is required when the adapter's context is not an Activity.
	 */
	final void openAdLink(View view) {
		AppPrefs.trackEvent("ccplay_nativead_click", "wp");
		Intent i = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://t.metaps.biz/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=1599&device_id=device_id&site_id=1"));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Passes the item's ccphMaterial and the base adapter's context to AppUtils.openMaterialLink.
	 */
	final void openCcphMaterial(SearchItem ccphMaterial, View view) {
		AppUtils.openMaterialLink(getContext(), ccphMaterial.ccphMaterial);
	}
}
