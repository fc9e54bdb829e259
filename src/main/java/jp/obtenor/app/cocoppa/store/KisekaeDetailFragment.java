/*
 * Shows one store item's detail screen and runs its like, share and buy actions. onResume sends a
 * "Store/Detail" request with this fragment as callback, and postSuccessExecute routes the reply
 * by path: the detail JSON goes to showDetail, and a reply whose path contains "Store/Purchase"
 * opens the completion screen. showDetail fills the views and also sets fields (title, price,
 * points, image URLs, liked, the buy button tag) that the click handlers read later. Until a
 * detail reply has arrived, those fields hold their defaults, so share does nothing and buy takes
 * the not-purchased path. Buying goes onPurchaseClick, then a login check, then an optional
 * confirm dialog, then checkPointsAndPurchase.
 */
package jp.obtenor.app.cocoppa.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.extra.setting.ResolutionFragment;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeDetail;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.store.info.tasks.NewInfoTask;
import jp.obtenor.app.cocoppa.store.task.ItemRangeTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CoachDialog;
import jp.obtenor.app.customviews.ScaleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストアきせかえ詳細画面.
 *
 */
public class KisekaeDetailFragment extends StoreBaseFragment implements OnClickListener, ReloadListener, ApiCallback {

    /**
     * 現在のポイント数.
     */
    private int userPoint;

    /**
     * きせかえのタイプ.
     */
    private String type;

    /**
     * きせかえID.
     */
    private long itemId;

    /**
     * ユーザーID.
     */
    private long userId;

    /**
     * ルートView.
     */
    private View rootView;

    /**
     * ホーム画像.
     */
    private ScaleImageView homeImage;

    /**
     * ロック画像.
     */
    private ScaleImageView lockImage;

    /**
     * 会社名TextView.
     */
    private TextView cpNameText;

    /**
     * きせかえタイトルTextView.
     */
    private TextView titleText;

    /**
     * 説明TextView.
     */
    private TextView descriptionText;

    /**
     * 著作権TextView.
     */
    private TextView copyrightText;

    /**
     * SOLD OUTテキスト.
     */
    private TextView soldOutText;

    /**
     * 価格TextView.
     */
    private TextView priceText;

    /**
     * いいね！レイアウト.
     */
    private LinearLayout likeButton;

    /**
     * シェア画面へのリンクレイアウト.
     */
    private LinearLayout purchaseLayout;

    /**
     * 使用壁紙レイアウト.
     */
    private LinearLayout wallpaperLayout;

    /**
     * おすすめレイアウト.
     */
    private LinearLayout recommendLayout;

    /**
     * 購入ボタン.
     */
    private Button buyButton;

    /**
     * 使用アイコンGridView.
     */
    private GridView iconGrid;

    /**
     * 購入済みであることを現すテキスト.
     */
    private TextView purchasedText;

    /**
     * ポイントアイコン.
     */
    private ImageView priceIcon;

    /**
     * いいね状態フラグ(ON:true OFF:false).
     */
    private boolean liked = false;

    /**
     * おすすめタイトル.
     */
    private LinearLayout recommendTitleLayout;

    /**
     * ヘルプボタン.
     */
    private Button helpButton;

    /**
     * コンテンツScrollView.
     */
    private ScrollView scrollView;

    /**
     * バナー画像.
     */
    private ScaleImageView bannerImage;

    /**
     * 設定リンクTextView.
     */
    private TextView settingLink;

    /**
     * きせかえタイトル.
     */
    private String itemTitle;

    /**
     * きせかえ金額.
     */
    private int itemPrice;

    /**
     * ホーム画像URL.
     */
    private String homeImageUrl;

    /**
     * ホーム画像サムネイルURL.
     */
    private String homeThumbnailUrl;

    /**
     * 詳細レスポンスの結果文字列.
     */
    private String shareText = "";

    /**
     * ToTopButtonを表示するかどうか.
     */
    private boolean showToTopButton = false;

    /**
     * きせかえ詳細Fragment作成.
     * @param type きせかえのタイプ
     * @param itemId きせかえID
     * @param userId ユーザーID
     * @return Fragment
     */
    public static KisekaeDetailFragment newInstance(String type, long itemId, long userId) {
        // Arguments go in a Bundle so they survive fragment recreation. This overload stores false
        // for the to-top flag.
        Bundle args = new Bundle();
        args.putString("key_type", type);
        args.putLong("key_item_id", itemId);
        args.putLong("key_user_id", userId);
        args.putBoolean("key_totop_btn_flg", false);
        KisekaeDetailFragment fragment = new KisekaeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * きせかえ詳細Fragment作成.
     * @param type きせかえのタイプ
     * @param itemId きせかえID
     * @param userId ユーザーID
     * @param showToTopButton TOPへボタンを表示するかどうか
     * @return Fragment
     */
    public static KisekaeDetailFragment newInstance(String type, long itemId, long userId, boolean showToTopButton) {
        // Same as the other overload, but the caller chooses the to-top flag.
        Bundle args = new Bundle();
        args.putString("key_type", type);
        args.putLong("key_item_id", itemId);
        args.putLong("key_user_id", userId);
        args.putBoolean("key_totop_btn_flg", showToTopButton);
        KisekaeDetailFragment fragment = new KisekaeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, type stays null and both ids stay 0.
        Bundle args = getArguments();
        if (null != args) {
            type = args.getString("key_type");
            itemId = args.getLong("key_item_id");
            userId = args.getLong("key_user_id");
            showToTopButton = args.getBoolean("key_totop_btn_flg");
        }
        // The page view carries the item id, so it runs after the arguments are read; with no
        // arguments it reports 0.
        AppPrefs.trackPageView("pv_store_kisekae?kisekae_id=" + itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.kisekae_menu_name), true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_kisekae_detail, container, false);
        homeImage = (ScaleImageView) rootView.findViewById(R.id.home_image);
        lockImage = (ScaleImageView) rootView.findViewById(R.id.lock_image);
        cpNameText = (TextView) rootView.findViewById(R.id.cp_name_text);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        descriptionText = (TextView) rootView.findViewById(R.id.description_text);
        copyrightText = (TextView) rootView.findViewById(R.id.copyright_text);
        purchasedText = (TextView) rootView.findViewById(R.id.purchased_text);

        likeButton = (LinearLayout) rootView.findViewById(R.id.like_button);
        // The like, buy, share, help and setting views all use this fragment as their listener,
        // and onClick tells them apart by identity.
        likeButton.setOnClickListener(this);

        buyButton = (Button) rootView.findViewById(R.id.purchase_button);
        buyButton.setOnClickListener(this);


        purchaseLayout = (LinearLayout) rootView.findViewById(R.id.to_purchase_layout);
        // Despite its name, this layout opens the share options screen, and only after showDetail
        // has set the URLs and title.
        purchaseLayout.setOnClickListener(this);

        wallpaperLayout = (LinearLayout) rootView.findViewById(R.id.wallpaper_layout);
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.recommend_layout);
        iconGrid = (GridView) rootView.findViewById(R.id.icon_grid);

        soldOutText = (TextView) rootView.findViewById(R.id.sold_out_text);

        priceText = (TextView) rootView.findViewById(R.id.price_text);
        priceIcon = (ImageView) rootView.findViewById(R.id.icon_price_image);

        recommendTitleLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);

        scrollView = (ScrollView) rootView.findViewById(R.id.item_scroll_view);
        helpButton = (Button) rootView.findViewById(R.id.help_button);
        helpButton.setOnClickListener(this);

        bannerImage = (ScaleImageView) rootView.findViewById(R.id.event_image);

        // 設定リンクのリンク部分に下線と太字を設定
        settingLink = (TextView) rootView.findViewById(R.id.setting_title_link);
        // The link text must occur inside the full sentence; indexOf returns -1 otherwise and
        // setSpan would throw. Example: a sentence "Tap Settings here" with link "Settings" gives
        // startIndex 4 and a span from 4 to 12.
        int startIndex = getString(R.string.store_setting_link_pre).indexOf(getString(R.string.store_setting_link));
        SpannableString spanString = new SpannableString(getString(R.string.store_setting_link_pre));
        // The span is only for looks: updateDrawState does not call super, so it adds the
        // underline but keeps the normal text colour. Its empty onClick never runs, because the
        // TextView has no link movement method; taps go to the listener set below.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
            }
        }, startIndex, startIndex + getString(R.string.store_setting_link).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold is applied to the same range as the underline, so both mark only the link words.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + getString(R.string.store_setting_link).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        settingLink.setText(spanString);
        // A tap anywhere in the TextView, not just on the span, opens the resolution screen.
        settingLink.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        // The detail is fetched again on every resume, so coming back from the expansion, share or
        // purchase screens refreshes purchase state, likes and points.
        loadDetail();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 must match the request code passed to startActivityForResult in showDetail's image
        // listeners; results with null data are ignored.
        if (1234 == requestCode && null != data) {
            // The expansion screen can ask for a purchase by returning RESULT_OK with
            // key_dl_button_flg set. That runs the same flow as tapping the buy button.
            if (data.getBooleanExtra("key_dl_button_flg", false)
                    && Activity.RESULT_OK == resultCode) {
                onPurchaseClick();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (v == buyButton) {
            onPurchaseClick();
        } else if (v == purchaseLayout) {
            // All three values are set only by showDetail, so a tap before the detail has loaded
            // does nothing.
            if (!TextUtils.isEmpty(homeImageUrl) && !TextUtils.isEmpty(homeThumbnailUrl) && !TextUtils.isEmpty(itemTitle)) {
                nextFragment(ShareOptionsFragment.newKisekaeOptions(itemId, itemTitle, homeImageUrl, getString(R.string.kisekae_box_my_kisekae)));
            }
        } else if (v == likeButton) {
            // The button stays disabled while the request is in flight, so repeated taps cannot
            // send duplicate requests. Both callbacks enable it again if the fragment is still
            // attached.
            likeButton.setEnabled(false);
            // The liked field, first set from the detail's isGood, decides whether this tap likes
            // or unlikes.
            if (!liked) {
                like("kisekae", itemId, new ApiCallback() {
                    @Override
                    public void postSuccessExecute(String response, String path) {
                        // ローカルに保存
                        MyApplication.putKisekaeLike(itemId, 1);

                        if (!isAdded()) {
                            return;
                        }

                        likeButton.setEnabled(true);
                        liked = true;
                        updateLikeButton(true);
                    }

                    @Override
                    public void postFailedExcute(String response, String path, int statusCode) {
                        if (!isAdded()) {
                            return;
                        }

                        likeButton.setEnabled(true);
                    }
                });
            } else {
                // dislike takes a list of name/value pairs; here it holds one pair, the item key
                // and id.
                ArrayList<NameValue> nameValues = new ArrayList<>();
                nameValues.add(new NameValue("kisekae", itemId));
                dislike(nameValues, new ApiCallback() {
                    @Override
                    public void postSuccessExecute(String response, String path) {
                        // ローカルに保存
                        MyApplication.putKisekaeLike(itemId, 0);

                        if (!isAdded()) {
                            return;
                        }

                        likeButton.setEnabled(true);
                        liked = false;
                        updateLikeButton(false);
                    }

                    @Override
                    public void postFailedExcute(String response, String path, int statusCode) {
                        if (!isAdded()) {
                            return;
                        }

                        likeButton.setEnabled(true);
                    }
                });
            }
        } else if (v == helpButton) {
            nextFragment(new StoreTopFragment());
        } else if (v == settingLink) {
            nextFragment(new ResolutionFragment());
        }
    }

    @Override
    public void postSuccessExecute(String response, String path) {
        if (!isAdded() || null == response || null == path) {
            return;
        }
        if (TextUtils.equals(path, "Store/Detail")) {
            // The help button ends up hidden whichever value showToTopButton has.
            if (showToTopButton) {
                helpButton.setVisibility(View.GONE);
            } else {
                helpButton.setVisibility(View.GONE);
            }
            // The content is shown and animated in only after data arrives, so the empty layout is
            // not seen.
            scrollView.setVisibility(View.VISIBLE);
            setInAnimation(scrollView);

            //server result
            shareText = JsonUtil.getResult(response);

            // shareText keeps the result JSON in a field because the home and lock image listeners
            // pass it to the expansion activity.
            showDetail(shareText);
        } else if (path.contains("Store/Purchase")) {
            // 購入完了ページへ
            long kisekaeId = 0;
            // These defaults are what gets passed on if parsing fails. Fields read before the
            // failing key keep their parsed values. Example: with "share_message" missing, id and
            // amount are filled while message, image and title stay empty strings.
            int point = 0;
            String messageText = "";
            String imageUrl = "";
            String title = "";
            try {
                JSONObject rootJObj = new JSONObject(response);
                JSONObject resultJObj = rootJObj.getJSONObject("result");
                kisekaeId = resultJObj.getLong("kisekae_id");
                point = resultJObj.getInt("amount");
                messageText = resultJObj.getString("share_message");
                imageUrl = resultJObj.getString("share_image");
                title = resultJObj.getString("title");
            } catch (JSONException e) {
                Logger.logWarning(e);
            }

            // Navigation happens even when the JSON could not be parsed, using whatever values
            // were read.
            nextFragment(KisekaePurchaseCompleteFragment.newInstance(kisekaeId, point, messageText, imageUrl, title));

        }
    }

    /**
     * 詳細情報の読込.
     */
    private void loadDetail() {
        // The reply comes back to this fragment's postSuccessExecute, which matches the exact path
        // "Store/Detail".
        new ItemRangeTask(getActivity(), this, "Store/Detail", true, type, itemId, userId).excute();
    }

    /**
     * 詳細レイアウトを構成.
     * @param detailJson レスポンスのJson
     */
    @SuppressLint("ResourceType")
    private void showDetail(String detailJson) {
        // If Gson gives null, the error is logged and the views keep their earlier content.
        Gson gson = new Gson();
        final KisekaeDetail detail = gson.fromJson(detailJson, KisekaeDetail.class);
        final boolean isPurchased;
        if (null == detail) {
            Logger.logError("null");
            return;
        }

        // These fields are read later by the share, like and purchase handlers. Only a value of
        // exactly 1 counts as liked or purchased.
        itemTitle = detail.title;
        liked = 1 == detail.isGood;
        itemPrice = detail.price;
        isPurchased = 1 == detail.isPurchase;

        // This point count is handed to the expansion activity; checkPointsAndPurchase overwrites
        // it with a freshly fetched value.
        userPoint = detail.amount;

        // ホーム画像.
        homeImageUrl = detail.imageHome.image;
        // The full-size URL is kept for sharing; the grid shows the thumbnail, with the
        // placeholder drawable until it loads.
        homeThumbnailUrl = detail.imageHome.thumbnail;
        BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, detail.imageHome.thumbnail, homeImage);
        // Opens the expansion screen for result 1234. For a purchased item the price is sent as
        // -1, otherwise the real price (a price of 300 becomes -1 once bought). The boolean is
        // false here and true for the lock image.
        homeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(KisekaeExpansionActivity.createIntent(getActivity(),
                        detail.imageHome.image, detail.imageLock.image, false,
                        (1 == detail.isPurchase) ? -1 : detail.price, userPoint,
                        detail.title, detail.saleStatus, shareText), 
                        1234);
            }
        });

        // ロック画像.
        BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, detail.imageLock.thumbnail, lockImage);
        // Same as the home image listener, except the boolean is true.
        lockImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(KisekaeExpansionActivity.createIntent(getActivity(),
                        detail.imageHome.image, detail.imageLock.image, true,
                        (1 == detail.isPurchase) ? -1 : detail.price, userPoint,
                        detail.title, detail.saleStatus, shareText),
                        1234);
            }
        });

        // CP名.
        cpNameText.setText(detail.cpName);

        // タイトル.
        titleText.setText(detail.title);

        // 説明.
        descriptionText.setText(detail.description);

        // 著作権.
        copyrightText.setText(detail.copyright);

        // いいねボタンの状態を更新.
        updateLikeButton(1 == detail.isGood);

        // シェアリンク.
        if (UserPrefs.isLoggedIn()) {
            // Logged in: share gets the active style and is enabled. Child 0 must stay the
            // ImageView and child 1 the TextView, or the casts fail.
            purchaseLayout.setBackgroundResource(R.drawable.bg_purchase_button);
            ((ImageView) purchaseLayout.getChildAt(0)).setImageResource(R.drawable.ic_purchase);

            // The colour state list is read from XML; if that fails, it is logged and the text
            // keeps its colour.
            XmlResourceParser parser = getResources().getXml(R.color.recommend_adapter_xrp2);
            try {
                ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
                ((TextView) purchaseLayout.getChildAt(1)).setTextColor(csl);
            } catch (Exception e) {
                Logger.logWarning(e);
            }

            purchaseLayout.setEnabled(true);
        } else {
            // Logged out: share gets the red sign-in style and is disabled, so taps do nothing.
            purchaseLayout.setBackgroundResource(R.drawable.bg_red_button);
            ((ImageView) purchaseLayout.getChildAt(0)).setImageResource(R.drawable.ic_purchase_sign);
            ((TextView) purchaseLayout.getChildAt(1)).setTextColor(Color.parseColor("#ffffff"));
            purchaseLayout.setEnabled(false);
        }

        // ポイント.
        priceText.setText(1 == detail.isPurchase ? getString(R.string.store_purchased) : Integer.toString(detail.price));
        // A purchased item shows a label instead of the number and hides the point icon. The buy
        // button's tag below records the same state for checkPointsAndPurchase.
        priceIcon.setVisibility(1 == detail.isPurchase ? View.GONE : View.VISIBLE);

        // 購入済みテキスト.
        purchasedText.setVisibility(1 == detail.isPurchase ? View.VISIBLE : View.GONE);

        // ボタン.
        buyButton.setTag(1 == detail.isPurchase ? "purchased" : "not_purchased");

        // 使用壁紙.
        BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, detail.useWp.get(0).thumbnail,
                (ScaleImageView) ((RelativeLayout) wallpaperLayout.getChildAt(0)).getChildAt(0));
        ((ScaleImageView) ((RelativeLayout) wallpaperLayout.getChildAt(0)).getChildAt(0)).setOnClickListener(new OnClickListener() {
            // Each wallpaper cell is a RelativeLayout whose first child is the ScaleImageView that
            // gets the image and this listener.
            @Override
            public void onClick(View v) {
                nextFragment(StoreDetailFragment.newInstance("wp", detail.useWp.get(0).wpId));
            }
        });

        // useWp must hold at least two entries, or get(1) throws IndexOutOfBoundsException;
        // entries after the second are not shown.
        BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, detail.useWp.get(1).thumbnail,
                (ScaleImageView) ((RelativeLayout) wallpaperLayout.getChildAt(1)).getChildAt(0));
        ((ScaleImageView) ((RelativeLayout) wallpaperLayout.getChildAt(1)).getChildAt(0)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextFragment(StoreDetailFragment.newInstance("wp", detail.useWp.get(1).wpId));
            }
        });

        // おすすめ.
        if (0 == detail.recommend.size()) {
            // An empty list hides the title row and the whole slot row.
            recommendTitleLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
        }
        // There are always three slots. Example: with two recommendations, slots 0 and 1 are
        // filled and slot 2 is made INVISIBLE, so it keeps its space; anything past the third is
        // dropped.
        for (int i = 0; i < 3; i++) {
            if (i >= detail.recommend.size()) {
                ((RelativeLayout) recommendLayout.getChildAt(i)).setVisibility(View.INVISIBLE);
            } else {
                BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment_2, detail.recommend.get(i).image,
                        (ScaleImageView) ((RelativeLayout) recommendLayout.getChildAt(i)).getChildAt(0));
                // A final copy of i lets each listener open its own recommendation.
                final int position = i;
                ((ScaleImageView) ((RelativeLayout) recommendLayout.getChildAt(i)).getChildAt(0)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new detail uses the currently logged-in user id, not this screen's
                        // userId argument.
                        nextFragment(KisekaeDetailFragment.newInstance("kisekae",
                                detail.recommend.get(position).kisekaeId, UserPrefs.getUserId()));
                    }
                });
            }
        }

        // アイコン.
        ArrayList<KisekaeDetail.UseIcon> icons = new ArrayList<>();
        // Only icons with an iconId above 0 reach the grid.
        for (int i = 0; i < detail.useIcon.size(); i++) {
            final KisekaeDetail.UseIcon icon = new KisekaeDetail.UseIcon();
            if (0 < detail.useIcon.get(i).iconId) {
                icons.add(detail.useIcon.get(i));
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // アイコン数に応じて高さを変更
        if (icons.size() <= 8) {
            // Eight or fewer kept icons use the dimension named for two rows, and more use the one
            // named for one row. Example: 9 icons take store_detail_icon_layout_height_1row.
            params.height = getResources().getDimensionPixelSize(R.dimen.store_detail_icon_layout_height_2row);
        } else {
            params.height = getResources().getDimensionPixelSize(R.dimen.store_detail_icon_layout_height_1row);
        }

        // These params replace the grid's own, with width MATCH_PARENT and the height chosen
        // above.
        iconGrid.setLayoutParams(params);

        // The resource id is 0 because getView builds every cell itself, so the adapter never
        // inflates from it.
        final ArrayAdapter<KisekaeDetail.UseIcon> adapter = new ArrayAdapter<KisekaeDetail.UseIcon>(getActivity(), 0, icons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final IconViewHolder holder;
                // New cells are inflated and given a holder; recycled cells reuse the holder
                // stored in their tag.
                if (null == convertView) {
                    convertView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.grid_item_icon, null);
                    holder = new IconViewHolder();
                    holder.iconImage = (ScaleImageView) convertView.findViewById(R.id.icon_image);
                    convertView.setTag(holder);
                } else {
                    holder = (IconViewHolder) convertView.getTag();
                }

                final KisekaeDetail.UseIcon icon = getItem(position);
                // A null item hides both the image and its container.
                if (null == icon) {
                    holder.iconImage.setVisibility(View.INVISIBLE);
                    convertView.findViewById(R.id.icon_image_layout).setVisibility(View.INVISIBLE);
                } else {

                    // Icons use a different placeholder drawable from the other images on this
                    // screen.
                    BitmapUtil.loadImage(getActivity(), R.drawable.base_page_fragment, icon.image, holder.iconImage);
                    holder.iconImage.setBackgroundResource(R.drawable.bg_icon_container);
                    holder.iconImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nextFragment(StoreDetailFragment.newInstance("icon", icon.iconId));
                        }
                    });
                }
                return convertView;
            }
        };
        iconGrid.setAdapter(adapter);

        // スクロール位置のリセット.
        ((ScrollView) rootView.findViewById(R.id.item_scroll_view)).post(new Runnable() {
            // Posting defers the scroll until the new content is laid out, so a reload always
            // starts at the top.
            @Override
            public void run() {
                ((ScrollView) rootView.findViewById(R.id.item_scroll_view)).scrollTo(0, 0);
            }
        });

        // バナー
        if (null != detail.kisekaeBanner && !TextUtils.isEmpty(detail.kisekaeBanner.image)) {
            // The banner is shown only when it exists and has a non-empty image URL; otherwise it
            // is hidden.
            bannerImage.setVisibility(View.VISIBLE);
            BitmapUtil.loadImage(getActivity(), R.drawable.kisekae_detail_fragment, detail.kisekaeBanner.image, bannerImage);
            bannerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickUrl(
                            detail.kisekaeBanner.subClickUrl,
                            detail.kisekaeBanner.subClickType,
                            detail.kisekaeBanner.clickType,
                            detail.kisekaeBanner.url,
                            "");
                }
            });
        } else {
            bannerImage.setVisibility(View.GONE);
        }

        // コーチ
        if (UserPrefs.isLoggedIn() && !isPurchased && !CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.STORE)) {
            // The coach dialog appears only for a logged-in user on an unpurchased item. It is
            // marked as shown right away, so it appears once, not on every reload.
            new CoachDialog(getActivity(), R.layout.coach_dialog).show();
            CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.STORE);
        }

        // 販売状況
        switch (detail.saleStatus) {
            // Hides the sold-out text and disables buying.
            case 1:
                soldOutText.setVisibility(View.GONE);
                buyButton.setEnabled(false);
                break;
            // Only hides the sold-out text; the buy button keeps its current state.
            case 2:
                soldOutText.setVisibility(View.GONE);
                break;
            // Hides like and share, shows the sold-out text, and leaves buying enabled only for an
            // item already purchased.
            case 3:
                likeButton.setVisibility(View.GONE);
                purchaseLayout.setVisibility(View.GONE);
                soldOutText.setVisibility(View.VISIBLE);
                buyButton.setEnabled(isPurchased);
                break;
            // Disables buying, hides like and share, and puts the closed message into the sold-out
            // text without changing its visibility. Any other status leaves the views as they are.
            case 4:
                buyButton.setEnabled(false);
                likeButton.setVisibility(View.GONE);
                purchaseLayout.setVisibility(View.GONE);
                soldOutText.setText(getString(R.string.store_close));
                break;
            default:
        }
    }

    /**
     * いいねボタンの状態を更新.
     * @param hasLiked 現在の状態
     */
    @SuppressLint("ResourceType")
    protected void updateLikeButton(Boolean hasLiked) {
        // いいねボタンの状態を変更.
        if (UserPrefs.isLoggedIn()) {
            // Child 0 gets the icon and child 1 the text colour, so the like layout's children
            // must keep that order. A failed colour load is logged and the old colour stays.
            if (hasLiked) {
                likeButton.setBackgroundResource(R.drawable.bg_liked_button);
                ((ImageView) likeButton.getChildAt(0)).setImageResource(R.drawable.ic_iine);

                XmlResourceParser parser = getResources().getXml(R.color.recommend_adapter_xrp);
                try {
                    ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
                    ((TextView) likeButton.getChildAt(1)).setTextColor(csl);
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
            } else {
                likeButton.setBackgroundResource(R.drawable.bg_purchase_button);
                ((ImageView) likeButton.getChildAt(0)).setImageResource(R.drawable.ic_iine_btn);

                XmlResourceParser parser = getResources().getXml(R.color.recommend_adapter_xrp2);
                try {
                    ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
                    ((TextView) likeButton.getChildAt(1)).setTextColor(csl);
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
            }
            // Enabling here also undoes the disable set while a like request was in flight.
            likeButton.setEnabled(true);
        } else {
            // Logged-out users see the red sign-in style and cannot tap the button.
            likeButton.setEnabled(false);

            likeButton.setBackgroundResource(R.drawable.bg_red_button);
            ((ImageView) likeButton.getChildAt(0)).setImageResource(R.drawable.ic_iine_sign);
            ((TextView) likeButton.getChildAt(1)).setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 購入ボタン押下処理.
     */
    private void onPurchaseClick() {
        // Nothing happens unless isLogined returns true.
        if (isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
            // On devices where this check passes, the user must confirm with the right button
            // before continuing; the left button cancels.
            if (AppUtils.isHuaweiDevice()) {
                showDoubleButtonDialog(
                        getString(R.string.store_dialog_allow_cellular),
                        getString(R.string.store_dialog_detail_huawei),
                        getString(R.string.no),
                        getString(R.string.store_purchase_allow_cellular),
                        new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                            @Override
                            public void onClickRightButton() {
                                checkPointsAndPurchase();
                            }

                            @Override
                            public void onClickLeftButton() {
                            }
                        }));
            } else {
                checkPointsAndPurchase();
            }
        }
    }

    /**
     * ポイントをチェックし、購入確認またはポイント不足の表示を行う.
     */
    private void checkPointsAndPurchase() {
        // 購入済みの場合
        if ("purchased".equals(buyButton.getTag())) {
            // The tag is set to "purchased" in showDetail. An owned item skips the point check and
            // goes straight to loadKisekaeDetail with this id.
            loadKisekaeDetail(itemId);
        } else {
            // The current balance is fetched again instead of trusting the value from the detail
            // reply.
            new NewInfoTask(getActivity(), new ApiCallback() {
                @Override
                public void postSuccessExecute(String result, String url) {
                    if (!isAdded()) {
                        return;
                    }
                    userPoint = parsePointAmount(result);

                    Logger.logError("現在ポイント：" + userPoint + "   価格：" + itemPrice);

                    // Equal counts as enough. Example: 500 points against a price of 300, or 300
                    // against 300, opens the confirm dialog; 200 against 300 shows the shortage
                    // dialog. A failed fetch shows neither.
                    if (userPoint >= itemPrice) {
                        // 購入確認ダイアログ表示
                        showPurchaseConfirmDialog(itemId, itemTitle, userPoint);
                    } else {
                        showPointShortageDialog(userPoint);
                    }
                }

                @Override
                public void postFailedExcute(String result, String url, int statusCode) {
                    if (!isAdded()) {
                        return;
                    }
                }
            }, true, "Point/Amount").excute();
        }
    }

    @Override
    public void onReloadBtnClick(String api) {
        // Every reload request fetches the detail again, whatever api string is given.
        loadDetail();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * IconViewHolder クラス.
     */
    private static class IconViewHolder {

        /**
         * アイコンImageView.
         */
        ScaleImageView iconImage;
    }


}
