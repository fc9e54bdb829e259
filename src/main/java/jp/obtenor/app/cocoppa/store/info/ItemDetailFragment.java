/*
 * Displays one item's details from values that newInstance packs into the fragment arguments: the
 * item image, the creator name, the item name, the formatted purchase date and up to three device
 * names. onCreateView reads those values back under the same string keys and fills the views. It
 * also keeps the item id in a field. When the user taps the image or the link row, onClick pushes
 * a KisekaeDetailFragment for that id and the current user id.
 */
package jp.obtenor.app.cocoppa.store.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreBaseFragment;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * Item detail screen.
 */
public class ItemDetailFragment extends StoreBaseFragment implements View.OnClickListener {

	private TextView purchaseDateView;
	private TextView cpNameView;
	private ScaleImageView imageView;
	private TextView itemNameView;
	private LinearLayout devicesLayout;
	private View rootView;
	private LinearLayout linkLayout;
	/**
	 * Copied from the arguments in onCreateView and read by onClick. It stays 0 if the fragment
	 * has no arguments.
	 */
	private long itemId;

	public ItemDetailFragment() {
	}

	/**
	 * Creates the fragment with the given item data as its arguments.
	 */
	public static ItemDetailFragment newInstance(long itemId, String cpName, String itemName, String purchaseDate,
			int saleStatus, ArrayList<String> devices, String itemImgUrl) {
		// These keys must match the ones onCreateView reads. Renaming one on only one side makes
		// the read return null, or 0 for the id.
		Bundle data = new Bundle();
		data.putLong("key_item_id", itemId);
		data.putString("key_cp_name", cpName);
		data.putString("key_item_name", itemName);
		data.putString("key_purchase_date", purchaseDate);
		data.putInt("key_sale_status", saleStatus);
		data.putStringArrayList("key_use_devices", devices);
		data.putString("key_item_image_url", itemImgUrl);
		ItemDetailFragment fragment = new ItemDetailFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.item_detail_fragment), true);
		rootView = inflater.inflate(R.layout.item_detail_fragment_root_view, container, false);
		imageView = (ScaleImageView) rootView.findViewById(R.id.item_image_view);
		cpNameView = (TextView) rootView.findViewById(R.id.cp_name_view);
		itemNameView = (TextView) rootView.findViewById(R.id.search_rank_fragment);
		purchaseDateView = (TextView) rootView.findViewById(R.id.update_date_text_view);

		devicesLayout = (LinearLayout) rootView.findViewById(R.id.devices_layout);
		linkLayout = (LinearLayout) rootView.findViewById(R.id.link_layout);
		linkLayout.setOnClickListener(this);
		imageView.setOnClickListener(this);

		Bundle data = getArguments();
		if (data != null) {
			itemId = data.getLong("key_item_id");
			cpNameView.setText(data.getString("key_cp_name"));
			itemNameView.setText(data.getString("key_item_name"));
			// Builds the date line as the label string, a full-width space, then the date
			// formatted by DateUtil.
			String purchaseDate = getString(R.string.item_detail_fragment_key_purchase_date) + "　" +  DateUtil.formatDate(data.getString("key_purchase_date"));
			purchaseDateView.setText(purchaseDate);

			String imgForPreview = data.getString("key_item_image_url");
			BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, imgForPreview, imageView);
			// Clears any touch listener on the image view, which leaves the click listener set
			// above to open the detail screen.
			imageView.setOnTouchListener(null);

			// show devices list
			ArrayList<String> devices = data.getStringArrayList("key_use_devices");
            // The direct children of devicesLayout at indexes 1 to 3 are rows, each holding its
            // TextView at index 0. A null list and an empty list are handled the same way: row 1
            // shows the default use-device string and rows 2 and 3 are hidden.
            if (devices != null) {
                if (devices.size() == 0) {
                    String useDevice = getString(R.string.item_detail_fragment_use_device);
                    TextView textView = (TextView) ((LinearLayout) devicesLayout.getChildAt(1)).getChildAt(0);
                    textView.setText(useDevice);
                    devicesLayout.getChildAt(2).setVisibility(View.GONE);
                    devicesLayout.getChildAt(3).setVisibility(View.GONE);
                } else {
                    // Fills at most three rows. For example, with two devices, rows 1 and 2 get
                    // the names, and at i = 2 the third row (child 3) is hidden. Devices past the
                    // third are not shown.
                    for (int i = 0; i < 3; i++) {
                        if (i >= devices.size()) {
                            devicesLayout.getChildAt(i + 1).setVisibility(View.GONE);
                        } else {
                            TextView textView = (TextView) ((LinearLayout) devicesLayout.getChildAt(i + 1)).getChildAt(0);
                            textView.setText(devices.get(i));
                        }
                    }
                }
            } else {
                String useDevice = getString(R.string.item_detail_fragment_use_device);
                TextView textView = (TextView) ((LinearLayout) devicesLayout.getChildAt(1)).getChildAt(0);
                textView.setText(useDevice);
                devicesLayout.getChildAt(2).setVisibility(View.GONE);
                devicesLayout.getChildAt(3).setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every option item, so this screen shows no menu actions of its own.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
        // The image and the link row lead to the same detail screen. Clicks on any other view are
        // ignored.
        if (imageView == v || linkLayout == v) {
            nextFragment(KisekaeDetailFragment.newInstance("kisekae", itemId, UserPrefs.getUserId()));
        }
    }
}
