/*
 * Shows the screen after a purchase, with the point balance and buttons to open the item's detail
 * or its share options. KisekaeDetailFragment builds it from the purchase reply's id, amount,
 * share message, share image and title, which travel as arguments. onCreate copies them into
 * fields that onCreateView and onClick read.
 */
package jp.obtenor.app.cocoppa.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.util.Logger;

/**
 * きせかえ購入完了画面.
 */
public class KisekaePurchaseCompleteFragment extends StoreBaseFragment implements OnClickListener, ApiCallback {

    /**
     * ルートView.
     */
    private View rootView;

    /**
     * きせかえID.
     */
    private long kisekaeId;

    /**
     * ポイント数TextView.
     */
    private TextView pointText;

    /**
     * 詳細ボタン.
     */
    private Button detailButton;

    /**
     * シェアボタン.
     */
    private Button shareButton;

    /**
     * シェアメッセージ.
     */
    private String shareText;

    /**
     * 画像URL.
     */
    private String shareImageUrl;

    /**
     * ポイント数.
     */
    private int point;

    /**
     * きせかえタイトル.
     */
    private String kisekaeTitle;

    /**
     * インスタンスを返却.
     * @param kisekaeId きせかえID
     * @param point ポイント
     * @param shareText メッセージ
     * @param shareImageUrl 画像URL
     * @param kisekaeTitle きせかえタイトル
     * @return リザルト用フラグメント
     */
    public static KisekaePurchaseCompleteFragment newInstance(long kisekaeId, int point,
            String shareText, String shareImageUrl, String kisekaeTitle) {
        // The values go in a Bundle so they survive recreation.
        Bundle args = new Bundle();
        args.putLong("key_kisekae_id", kisekaeId);
        args.putInt("key_point", point);
        args.putString("key_share_text", shareText);
        args.putString("key_share_image_url", shareImageUrl);
        args.putString("key_kisekae_title", kisekaeTitle);

        KisekaePurchaseCompleteFragment fragment = new KisekaePurchaseCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the id and point stay 0 and the strings stay null.
        Bundle args = getArguments();
        if (null != args) {
            kisekaeId = args.getLong("key_kisekae_id");
            point = args.getInt("key_point");
            shareText = args.getString("key_share_text");
            shareImageUrl = args.getString("key_share_image_url");
            kisekaeTitle = args.getString("key_kisekae_title");
        }
        AppPrefs.trackPageView("pv_store_purchase_complete");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.store_purchase_complet_link), true);
        rootView = inflater.inflate(R.layout.fragment_kisekae_purchase_complete, container, false);

        pointText = (TextView) rootView.findViewById(R.id.point_text);
        // Example: a point value of 120 is shown as the balance label followed by " : 120 pt".
        pointText.setText(getString(R.string.store_point_balance) + " : " + point + " pt");

        detailButton = (Button) rootView.findViewById(R.id.detail_button);
        detailButton.setOnClickListener(this);

        shareButton = (Button) rootView.findViewById(R.id.to_purchase_layout);
        // The share button's id is to_purchase_layout, the same name the detail screen uses for
        // its share layout.
        shareButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged; none of them is acted on.
        Logger.logError(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == detailButton) {
            // Opens a new detail screen for this item, using the logged-in user id.
            nextFragment(KisekaeDetailFragment.newInstance(
                    "kisekae", kisekaeId, UserPrefs.getUserId()));
        } else if (v == shareButton) {
            // The purchase reply's share message is passed as the last argument; the detail screen
            // passes a fixed string there.
            nextFragment(ShareOptionsFragment.newKisekaeOptions(kisekaeId, kisekaeTitle,
                    shareImageUrl, shareText));
        }
    }

    @Override
    public void postSuccessExecute(String result, String url) {
        // The response is not used; a detached fragment simply returns.
        if (!isAdded()) {
            return;
        }
    }
}
