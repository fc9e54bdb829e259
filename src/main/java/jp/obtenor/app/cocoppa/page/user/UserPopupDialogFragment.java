/*
 * Shows a user's profile in a dialog, built from a DetailUser plus two catalogs: all tastes and
 * all favorite categories. onCreateDialogMain binds views through ButterKnife. It then fills in
 * the picture, name, handle, description, country flag, gender, the selected tastes and up to
 * three favorites, then adds one row per open SNS account plus the user's URL, each opening a page
 * when clicked. The three data objects survive recreation as JSON strings written in
 * onSaveInstanceState and read back in onCreate. The flag comes only from FlagImageCache's stored
 * file, so a flag not yet saved leaves the image empty.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.network.gsonmodel.Accounts;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavorite;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavoriteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTaste;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTasteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.CircleTransform;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.PicassoProvider;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.widget.CCTranslateImageView;
import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;
import jp.obtenor.app.customviews.WrapLayout;

/**
 * display user's information dialog
 */
public class UserPopupDialogFragment extends BaseDialogFragment {

    /**
     * Profile data; onCreateDialogMain reads image, name, pName, description, country,
     * genderStatus, userTastes, favorites, accounts, url and cocoppaplay from it.
     */
    private DetailUser detailUser;
    /**
     * Catalog of all tastes; only entries whose id appears in detailUser.userTastes are shown, in
     * this list's order.
     */
    private ContentUserTasteList tastesList;
    /**
     * Catalog that maps favorite ids to names for the labels; when null, the whole favorites block
     * is skipped.
     */
    private ContentMyFavoriteList favoritesList;

    @InjectView(R.id.pupup_user_header_image) ImageView mUserImageView;
    @InjectView(R.id.popup_user_text_name) TextView mUserNameView;
    @InjectView(R.id.popup_user_text_id) TextView mUserIdView;

    @InjectView(R.id.popup_user_text_description) TextView mDescriptionView;

    @InjectView(R.id.cc_translate_popup_user) CCTranslateImageView mCCcTranslateImageView;

    @InjectView(R.id.popup_user_country_img) ImageView mUserCountryImageView;
    @InjectView(R.id.popup_user_gender_img) ImageView mUserGenderImageView;
    @InjectView(R.id.popup_user_divider4) View mUserDataDivider;

    @InjectView(R.id.popup_tastes_layout) View mUserTastesLayout;
    @InjectView(R.id.popup_tastes_view) CCUserTastesLayout mUserTastesView;
    @InjectView(R.id.popup_favorites_layout) View mMyFavoritesLayout;
    @InjectViews({R.id.popup_favorites_text1, R.id.popup_favorites_text2, R.id.popup_favorites_text3})
    TextView[] mMyFavoritesLabels;
    @InjectViews({R.id.popup_favorites_content_text1, R.id.popup_favorites_content_text2, R.id.popup_favorites_content_text3})
    TextView[] mMyFavoritesContents;

    @InjectView(R.id.popup_user_tastes_favorites_content_layout) View mTastesFavoritesLayout;
    @InjectView(R.id.popup_user_divider2) View mTastesFavoritesDivider;
    @InjectView(R.id.pupup_user_sns_layout_wrap) WrapLayout mSnsLayout;

    /**
     * The system uses this constructor when it recreates the dialog, so the data fields stay null
     * until onCreate restores them.
     */
    public UserPopupDialogFragment() {
    }

    /**
     * The data comes in through fields, not arguments; onSaveInstanceState keeps it as JSON for
     * the dialog that the system recreates. detailUser and tasteList are read without null checks
     * in onCreateDialogMain, while favoritesList may be null.
     */
    @SuppressLint("ValidFragment")
    UserPopupDialogFragment(
            DetailUser detailUser,
            ContentUserTasteList tasteList,
            ContentMyFavoriteList favoritesList
    ) {
        this.detailUser = detailUser;
        this.tastesList = tasteList;
        this.favoritesList = favoritesList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only after recreation, when there is saved state and the data constructor did
        // not set the fields; this must happen before onCreateDialogMain dereferences detailUser
        // and tastesList.
        if (savedInstanceState != null && detailUser == null) {
            // These keys must match the ones written in onSaveInstanceState.
            detailUser = JsonUtil.parseJson(savedInstanceState.getString("key_detail_user_json"), DetailUser.class);
            tastesList = JsonUtil.parseJson(savedInstanceState.getString("key_tastes_json"), ContentUserTasteList.class);
            favoritesList = JsonUtil.parseJson(savedInstanceState.getString("key_favorites_json"), ContentMyFavoriteList.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each object is stored as a JSON string under the key that onCreate reads; Gson writes a
        // null favoritesList as the text null.
        Gson gson = new Gson();
        outState.putString("key_detail_user_json", gson.toJson(detailUser));
        outState.putString("key_tastes_json", gson.toJson(tastesList));
        outState.putString("key_favorites_json", gson.toJson(favoritesList));
    }

    @Override
    public int setLayoutFile() {
        return R.layout.popup_user;
    }

    /**
     * Bound to dialog_ok_button; it only dismisses the dialog.
     */
    @OnClick(R.id.dialog_ok_button)
    void onClickDelete(){
        dismiss();
    }

    @Override
    public void onCreateDialogMain(Dialog dio) {
        // Binding must come first, because every view field used below is null until this call
        // fills it from the dialog.
        ButterKnife.inject(this, dio);


        // user image
        if (!StringUtil.isBlank(detailUser.image)) {
            // Picasso loads asynchronously, shows user_base while loading and on failure, and
            // applies CircleTransform to the loaded image.
            PicassoProvider.getInstance(getActivity()).load(detailUser.image)
                    .error(jp.obtenor.app.cocoppa.R.drawable.user_base)
                    .placeholder(jp.obtenor.app.cocoppa.R.drawable.user_base)
                    .transform(new CircleTransform())
                    .into(mUserImageView);

        } else {
            // With no image URL, the same user_base drawable is set directly, without
            // CircleTransform.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), jp.obtenor.app.cocoppa.R.drawable.user_base);
            mUserImageView.setImageBitmap(bitmap);
        }

        mUserNameView.setText(detailUser.name);  // user nickname

        // An empty handle sets "" explicitly rather than keeping the layout's text; otherwise a
        // pName of abc shows as @abc.
        if(TextUtils.isEmpty(detailUser.pName)){
            mUserIdView.setText("");
        }else{
            mUserIdView.setText("@" + detailUser.pName);
        }

        // A blank description hides both the text and its translate button; a non-blank one also
        // becomes the button's translation source.
        if (StringUtil.isBlank(detailUser.description)) {
            mDescriptionView.setVisibility(View.GONE);
            mCCcTranslateImageView.setVisibility(View.GONE);
        } else {
            mDescriptionView.setText(detailUser.description);
            mCCcTranslateImageView.setBuilder(new CCTranslateImageView.TranslateSource(detailUser.description));
        }

        // user country
        mUserCountryImageView.setImageBitmap(FlagImageCache.loadFlagImage(detailUser.country));

        // user gender
        int gender = detailUser.genderStatus;
        // 1:male 2:female
        if (gender == 1){
            mUserGenderImageView.setVisibility(View.VISIBLE);
            mUserGenderImageView.setImageResource(jp.obtenor.app.cocoppa.R.drawable.male);
        }else if (gender == 2) {
            mUserGenderImageView.setVisibility(View.VISIBLE);
            mUserGenderImageView.setImageResource(jp.obtenor.app.cocoppa.R.drawable.female);
        }else{
            // Any genderStatus other than 1 or 2, including 0, hides the icon with INVISIBLE, so
            // its space in the row stays.
            mUserGenderImageView.setVisibility(View.INVISIBLE);
        }

        // user tastes
        List<CCUserTastesLayout.Taste> selectedTastes = new ArrayList<>();
        // Walks the whole catalog and keeps the tastes whose id is in detailUser.userTastes, so
        // the order follows the catalog and ids missing from it are dropped. For example, catalog
        // ids 1, 2, 3 with userTastes 3, 1 give 1 then 3. checked is true for every added entry,
        // since only tasted ones are added.
        for (final ContentUserTaste taste : tastesList.list) {
            final boolean tasted = detailUser.userTastes.contains(taste.id);
            if (tasted) {
                selectedTastes.add(new CCUserTastesLayout.Taste() {{
                    this.id = taste.id;
                    this.text = taste.name;
                    this.checked = tasted;
                }});
            }
        }

        // This is the only place the tastes block changes visibility, and it only ever becomes
        // VISIBLE. With nothing selected it keeps its layout visibility. The builder lays the
        // tastes out three per row, wrapping, and not clickable.
        if (selectedTastes.size() > 0) {
            mUserTastesLayout.setVisibility(View.VISIBLE);
            CCUserTastesLayout.Builder tastesLayoutBuilder = new CCUserTastesLayout.Builder(selectedTastes)
                    .withColumns(3)
                    .withClickable(false)
                    .withWrap(true);
            mUserTastesView.setBuilder(tastesLayoutBuilder);
        }
        // favorites
        if (favoritesList != null) {
            // Favorite i fills label i and content i, so detailUser.favorites must hold at most
            // three entries or the arrays overflow. A label gets the catalog name through
            // my_page_favorites_one only when a catalog id equals f.id. If several match, the last
            // one wins; with none, the label keeps its layout text.
            if (detailUser.favorites.size() > 0) {
                mMyFavoritesLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0, size = detailUser.favorites.size(); i < size; i++) {
                ContentMyFavorite f = detailUser.favorites.get(i);
                mMyFavoritesLabels[i].setVisibility(View.VISIBLE);
                for (ContentMyFavorite fl : favoritesList.list) {
                    if (f.id == fl.id) {
                        mMyFavoritesLabels[i].setText(String.format(getResources().getString(jp.obtenor.app.cocoppa.R.string.my_page_favorites_one), fl.name));
                    }
                }
                mMyFavoritesContents[i].setVisibility(View.VISIBLE);
                mMyFavoritesContents[i].setText(f.content);
            }
        }

        // Hides the shared tastes-and-favorites section and its divider when neither block is
        // VISIBLE at this point. It reads visibility, so it must run after both blocks above.
        if (mUserTastesLayout.getVisibility() != View.VISIBLE && mMyFavoritesLayout.getVisibility() != View.VISIBLE) {
            mTastesFavoritesLayout.setVisibility(View.GONE);
            mTastesFavoritesDivider.setVisibility(View.GONE);
        } else {
            mTastesFavoritesLayout.setVisibility(View.VISIBLE);
            mTastesFavoritesDivider.setVisibility(View.VISIBLE);
        }

        // others info
        // LinkPage
        int i = 1;
        // i starts at 1, and each added row takes the current value as its view id before i grows.
        // Rows therefore get ids 1, 2, 3 in the order they are added, with the URL row last.
        if (detailUser.accounts != null && detailUser.accounts.list != null) {
            for (final Accounts.Account account : detailUser.accounts.list) {
                if(account.type.equals("google")){
                }
                // Only accounts with isOpen equal to 1 get a row; account.type must be non-null,
                // because equals and the switch are both called on it.
                if (account.isOpen == 1) {
                    View v = LayoutInflater.from(getActivity()).inflate(jp.obtenor.app.cocoppa.R.layout.he_ks_li_user_sns_adapter, null);

                    ImageView icon = (ImageView) v.findViewById(R.id.icon);

                    // Types not listed here keep the icon from the row layout.
                    switch (account.type) {
                        case "amazon":
                            icon.setImageResource(jp.obtenor.app.cocoppa.R.drawable.btn_amazon_small);
                            break;
                        case "play":
                            icon.setImageResource(jp.obtenor.app.cocoppa.R.drawable.btn_playstore_small);
                            break;
                        case "twitter":
                            icon.setImageResource(jp.obtenor.app.cocoppa.R.drawable.btn_twitter_small);
                            break;
                        case "facebook":
                            icon.setImageResource(jp.obtenor.app.cocoppa.R.drawable.btn_facebook_small);
                            break;
                        case "tencent":
                            icon.setImageResource(jp.obtenor.app.cocoppa.R.drawable.btn_qq_small);

                            break;
                        case "google":
                            icon.setImageResource(jp.obtenor.app.cocoppa.R.drawable.btn_g_small);
                            break;
                        default:
                            break;
                    }

                    TextView text = (TextView) v.findViewById(jp.obtenor.app.cocoppa.R.id.sns_name);
                    text.setText(account.snsName);

                    v.setId(i);
                    mSnsLayout.addView(v);

                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (account.type.equals("facebook")) {
                                try {
                                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + account.snsId));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
                                    startActivity(sendIntent);
                                }
                            } else if (account.type.equals("twitter")) {
                                // Twitter and Tencent profile URLs end with snsName and the Google
                                // one uses snsId; any other type, such as amazon, does nothing on
                                // click.
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + account.snsName));
                                startActivity(sendIntent);
                            } else if (account.type.equals("tencent")) {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.qq.com/" + account.snsName));
                                startActivity(sendIntent);
                            } else if (account.type.equals("google")) {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/" + account.snsId + "/about"));
                                startActivity(sendIntent);
                            } else if (account.type.equals("play")) {
                                // For the play row, AppUtils.canOpenUrl chooses registedUrl when
                                // it can be opened and unregistUrl otherwise;
                                // detailUser.cocoppaplay must be non-null when this row is
                                // clicked.
                                if (AppUtils.canOpenUrl(getActivity(), detailUser.cocoppaplay.registedUrl)) {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailUser.cocoppaplay.registedUrl));
                                    startActivity(sendIntent);
                                } else {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailUser.cocoppaplay.unregistUrl));
                                    startActivity(sendIntent);
                                }
                            }
                        }
                    });
                    i++;
                }
            }
        }

        // The user's own URL gets one more row after the SNS rows, with the link icon and the URL
        // as its text.
        if (!TextUtils.isEmpty(detailUser.url)) {
            View v = LayoutInflater.from(getActivity()).inflate(jp.obtenor.app.cocoppa.R.layout.he_ks_li_user_sns_adapter, null);

            ImageView imageView = (ImageView) v.findViewById(jp.obtenor.app.cocoppa.R.id.icon);
            imageView.setImageResource(jp.obtenor.app.cocoppa.R.drawable.btn_link_small);

            TextView text = (TextView) v.findViewById(jp.obtenor.app.cocoppa.R.id.sns_name);
            text.setText(detailUser.url);

            v.setId(i);
            mSnsLayout.addView(v);

            i++;

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Parsing and starting the activity are both inside try, so a URL that no app
                    // can open is only logged.
                    try {
                        Uri uri = Uri.parse(detailUser.url);
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Logger.logWarning(e);
                    }
                }
            });
        }

        // With no SNS or URL rows, one divider is removed: the tastes-and-favorites divider when
        // that section shows, otherwise mUserDataDivider.
        if (mSnsLayout.getChildCount() == 0) {
            if (mTastesFavoritesLayout.getVisibility() == View.VISIBLE) {
                mTastesFavoritesDivider.setVisibility(View.GONE);
            } else {
                mUserDataDivider.setVisibility(View.GONE);
            }
        }
    }
}
