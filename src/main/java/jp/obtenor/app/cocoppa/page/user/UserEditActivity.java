/*
 * Lets the signed-in user edit their profile and submit it to the server. onCreate parses a
 * DetailUser and a User from intent JSON extras, hides the content view and calls loadData.
 * loadData fetches the taste, favorite-category and country lists in parallel. onDataLoaded then
 * fills the form from detailUser and shows the content. Clicks arrive at onClick, which opens
 * image, country, birthday and favorite pickers; these write into shared fields such as
 * userImagePath, countryCode and the birth fields. The edit button gathers those fields into a
 * UserUpdateTask, and its outcome returns through postSuccessExecute or postFailedExcute.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.Accounts;
import jp.obtenor.app.cocoppa.network.gsonmodel.Birthday;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentCountry;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentCountryList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavorite;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavoriteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTaste;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTasteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.SnsSetting;
import jp.obtenor.app.cocoppa.network.gsonmodel.User;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.PhotoPicker;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;
import jp.obtenor.app.customviews.ScaleImageView;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Serves as its own click listener and as the ApiCallback of the UserUpdateTask it starts, so the
 * save result arrives in postSuccessExecute or postFailedExcute.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    @InjectView(R.id.name_text)
    ClearableEditText mNameText;
    @InjectView(R.id.female_button)
    RadioButton mFemaleButton;
    @InjectView(R.id.male_button)
    RadioButton mMaleButton;
    @InjectView(R.id.secret_button)
    RadioButton mSecretButton;
    @InjectView(R.id.country_button)
    ImageButton mCountryButton;
    @InjectView(R.id.country_text)
    TextView mCountryTextView;
    @InjectView(R.id.user_image_view)
    ScaleImageView mUserImageView;
    @InjectView(R.id.delete_button1)
    ImageButton mDeleteButton1;
    @InjectView(R.id.prof_image_view)
    ScaleImageView mProfImageView;
    @InjectView(R.id.delete_button2)
    ImageButton mDeleteButton2;
    @InjectView(R.id.description_edit)
    EditText mDescriptionEditText;
    @InjectView(R.id.tastes_layout)
    CCUserTastesLayout mUserTastesLayout;


    @InjectView(R.id.play_yes_button)
    RadioButton mShowPlayAvatarOnButton;
    @InjectView(R.id.play_no_button)
    RadioButton mShowPlayAvatarOffButton;
    @InjectView(R.id.plasy_setting_text)
    TextView mCcplayYesTextView;

    @InjectView(R.id.url_text)
    ClearableEditText mUrlText;
    @InjectView(R.id.edit_button)
    Button mEditButton;

    @InjectView(R.id.profile_image_change_button)
    Button mProfileImageChangeButton;
    @InjectView(R.id.use_play_avatar_button)
    Button mUseAvatarButton;

    @InjectView(R.id.birthday_button)
    TextView mBirthdayButton;

    /**
     * Index order is 0 facebook, 1 twitter, 2 weibo, 3 google, 4 amazon, 5 ccplay. onDataLoaded
     * and the save code address SNS rows by these indexes.
     */
    @InjectViews({R.id.facebook_off_button, R.id.twitter_off_button, R.id.weibo_off_button, R.id.google_off_button, R.id.amazon_off_button, R.id.ccplay_off_button})
    RadioButton[] mSnsOffButtons;
    @InjectViews({R.id.facebook_on_button, R.id.twitter_on_button, R.id.weibo_on_button, R.id.google_on_button, R.id.amazon_on_button, R.id.ccplay_on_button})
    RadioButton[] mSnsOnButtons;
    @InjectViews({R.id.facebook_not_text, R.id.twitter_not_text, R.id.weibo_not_text, R.id.google_not_text, R.id.amazon_not_text, R.id.ccplay_not_text})
    TextView[] mSnsNotTextViews;
    @InjectViews({R.id.favorite_label1, R.id.favorite_label2, R.id.favorite_label3})
    TextView[] mFavoriteLabels;
    @InjectViews({R.id.favorite_edit1, R.id.favorite_edit2, R.id.favorite_edit3})
    ClearableEditText[] mFavoriteEdits;
    /**
     * 1 selects the user image and any other value the cover image. showImageSourceDialog sets it,
     * and onActivityResult reads it to decide which view and path the picked photo goes to.
     */
    private int imageTarget;
    /**
     * Taken from the last account of type "play" in detailUser. A play setting is sent only when
     * this is non-empty.
     */
    private String playSnsName;
    private String playRegisteredUrl;
    private String playUnregisterUrl;
    private User user;
    private DetailUser detailUser;
    /**
     * Holds detailUser.country after loading and the picked entry's country_code after using the
     * country picker. It is sent with the edit and stored in UserPrefs on success.
     */
    private String countryCode = "";
    private String countryName = "";

    /**
     * Local file paths produced by PhotoPicker, null after a delete. At save time, the non-empty
     * ones are uploaded, user image before cover.
     */
    private String userImagePath;
    private String coverImagePath;

    /**
     * -1 until the user touches the user image. A delete or a freshly picked photo sets 0, and
     * choosing the play avatar sets 1. The value is passed unchanged to UserUpdateTask.
     */
    private int userImageMode = -1;

    private final String userImageDir = "CocoPPa/.user/edit/userimage";
    private final String profImageDir = "CocoPPa/.user/prof/userimage";

    /**
     * Cover crops use 640 by 320, while showImageSourceDialog hard-codes 300 by 300 for the user
     * image.
     */
    private final int coverImageWidth = 640;
    private final int coverImageHeight = 320;

    /**
     * Compared against detailUser.genderStatus when filling the form; any other value checks the
     * secret button. The save code uses the literals 1, 2 and 0 for the same three choices.
     */
    private final int genderMaleCode = 1;
    private final int genderFemaleCode = 2;

    /**
     * 0 means unset. The three fields are kept either all set or all zero, and only a fully set
     * date is sent. Months are 1-based here, unlike the 0-based month of DatePickerDialog.
     */
    private int birthYear = 0;
    private int birthMonth = 0;
    private int birthDay = 0;
    /**
     * Shown in an empty URL field. At save time, a URL equal to it or no longer than its 7
     * characters is sent as an empty string.
     */
    private final String urlPrefix = "http://";
    /**
     * Sent as the birthday whenever any of the three birth fields is 0.
     */
    private final String emptyBirthday = "0000-00-00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the edit API name to the base class's singleDialogApis list. The same name tags the
        // UserUpdateTask and selects the branch in postSuccessExecute.
        singleDialogApis.add("User/Edit");
        // Keeps the soft keyboard closed when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user_edit);
        // The whole layout stays hidden until the end of onDataLoaded. The user never sees a
        // half-filled form, and if loading fails it stays hidden until a retry succeeds.
        findViewById(android.R.id.content).setVisibility(View.GONE);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Must follow setContentView, because the injector looks every view up in the inflated
        // layout and fails on a missing one.
        ButterKnife.inject(this);
        // detailUser and user are used in onDataLoaded without null checks, so both extras are
        // expected to hold the JSON of their types.
        detailUser = JsonUtil.parseJson(getIntent().getStringExtra("key_detail_user_json"), DetailUser.class);
        user = JsonUtil.parseJson(getIntent().getStringExtra("key_user_data_json"), User.class);
        loadData();
    }

    /**
     * Filled only in onDataLoaded. The favorite picker checks for null, while the country picker
     * relies on the form being hidden until both are set.
     */
    private AtomicReference<ContentMyFavoriteList> favoriteList = new AtomicReference<ContentMyFavoriteList>();
    private AtomicReference<ContentCountryList> countryList = new AtomicReference<ContentCountryList>();

    // Loads tastes, favorites and countries in parallel
    private void loadData() {
        // when() runs the three static fetchers concurrently. fail receives the first rejection,
        // and done receives a MultipleResults whose positions follow the argument order: 0 tastes,
        // 1 favorite categories, 2 countries. always runs after either outcome and closes the
        // loading dialog opened here.
        showLoadingDialog();
        new AndroidDeferredManager().when(
                UserEditActivity::fetchUserTastes,
                UserEditActivity::fetchMyFavorites,
                UserEditActivity::fetchCountries

        ).fail(this::onLoadFailed)
                .done(this::onDataLoaded)
                .always(this::onLoadFinished);
    }

    /**
     * checkResponse's result is returned as a plain Object. onDataLoaded casts it to String and
     * unwraps it with JsonUtil.getResult before parsing.
     */
    static Object fetchUserTastes() throws Exception {
        return ApiClient2.checkResponse(ApiClient2.getUserTaste());
    }

    static Object fetchMyFavorites() throws Exception {
        return ApiClient2.checkResponse(ApiClient2.getMyFavorite());
    }

    static Object fetchCountries() throws Exception {
        return ApiClient2.checkResponse(ApiClient2.getCountry());
    }

    /**
     * Hands the rejecting exception to the base class's error handling, with retryLoad as the
     * action to repeat the whole load.
     */
    void onLoadFailed(OneReject oneReject) {
        processApiException((Throwable) oneReject.getReject(), this::retryLoad);
    }

    final void onLoadFinished(Promise.State state, MultipleResults multipleResults, OneReject oneReject) {
        hideLoadingDialog();
    }

    /**
     * Reruns all three fetches, not just the one that failed. loadData shows the loading dialog
     * again.
     */
    final void retryLoad() {
        loadData();
    }

    void onDataLoaded(MultipleResults multipleResults) {
        // Position 0 holds the taste list because fetchUserTastes is the first argument to when().
        ContentUserTasteList userTastes = JsonUtil.parseJson(JsonUtil.getResult((String) multipleResults.get(0).getResult()), ContentUserTasteList.class);
        final List<CCUserTastesLayout.Taste> tastes = new ArrayList<CCUserTastesLayout.Taste>();
        for (final ContentUserTaste taste : userTastes.list) {
            // The double-brace block is an anonymous Taste subclass whose initializer fills the
            // inherited fields. A taste starts checked when detailUser.userTastes contains its id.
            tastes.add(new CCUserTastesLayout.Taste() {{
                id = taste.id;
                text = taste.name;
                checked = detailUser.userTastes.contains(id);
            }});
        }
        CCUserTastesLayout.Builder builder = new CCUserTastesLayout.Builder(tastes);
        mUserTastesLayout.setBuilder(builder);

        // Position 1 holds the favorite categories. They are kept in favoriteList for the favorite
        // picker in onClick.
        ContentMyFavoriteList myfavorites = JsonUtil.parseJson(JsonUtil.getResult((String) multipleResults.get(1).getResult()), ContentMyFavoriteList.class);
        favoriteList.set(myfavorites);
        // All three edits start disabled. Clearing one resets its label to the select hint, drops
        // the tag so the slot is skipped when saving, and disables it again.
        for (int i = 0; i < 3; i++) {
            mFavoriteEdits[i].setEnable(false);
            final int position = i;
            mFavoriteEdits[i].setListener(new ClearableEditText.OnClearListener() {
                @Override
                public void onClear() {
                    mFavoriteLabels[position].setText(getResources().getString(R.string.common_hint_select));
                    mFavoriteLabels[position].setTag(null);
                    mFavoriteEdits[position].setEnable(false);
                }
            });
        }
        // Math.min caps the prefill at the three slots. Five stored favorites fill slots 0 to 2,
        // and a single one fills only slot 0.
        int favoriteLength = Math.min(3, detailUser.favorites.size());
        for (int i = 0; i < favoriteLength; i++) {
            ContentMyFavorite detailFavorite = detailUser.favorites.get(i);
            // The text is set even without a matching category. Label, tag and enabled state come
            // only from a category whose id matches, so an unmatched slot keeps its text but has
            // no tag and is left out of the save.
            mFavoriteEdits[i].setText(detailFavorite.content);
            for (ContentMyFavorite myfavorite : myfavorites.list) {
                if (myfavorite.id == detailFavorite.id) {
                    String labelTitle = String.format(getResources().getString(R.string.prof_edit_favorite_sentence), myfavorite.name);
                    mFavoriteLabels[i].setText(labelTitle);
                    mFavoriteLabels[i].setTag(myfavorite.id);
                    mFavoriteEdits[i].setEnable(true);
                }
            }
        }

        // Position 2 holds the countries. They are kept in countryList for the country lookup
        // below and for the picker.
        ContentCountryList countries = JsonUtil.parseJson(JsonUtil.getResult((String) multipleResults.get(2).getResult()), ContentCountryList.class);
        countryList.set(countries);

        // The watcher is added before mDescriptionEditText.setText below, so the stored
        // description is also cut to 5 lines when it is loaded, not only when the user types.
        mDescriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                StringUtil.limitLines(mDescriptionEditText, s.toString(), 5);
            }
        });
        mNameText.setText(detailUser.name);
        // The delete buttons are shown only when an image URL exists. Their visibility later
        // decides the delete flags sent at save, where visible means keep.
        if (!TextUtils.isEmpty(detailUser.image)) {
            mDeleteButton1.setVisibility(View.VISIBLE);
            BitmapUtil.loadImage(UserEditActivity.this, 0, detailUser.image, mUserImageView);
        }
        if (!TextUtils.isEmpty(detailUser.coverImage)) {
            mDeleteButton2.setVisibility(View.VISIBLE);
            BitmapUtil.loadImage(UserEditActivity.this, 0, detailUser.coverImage, mProfImageView);
        }
        // If DateUtil.parseBirthday returns null, the birth fields stay 0. If the parsed date has
        // any zero part, all three are reset. Either way the button shows the select prompt, which
        // keeps the all-set or all-zero rule the save check relies on.
        if (!TextUtils.isEmpty(detailUser.birthday)) {
            Birthday date = DateUtil.parseBirthday(detailUser.birthday);
            if (date != null) {
                birthYear = date.year;
                birthMonth = date.month;
                birthDay = date.day;
                mBirthdayButton.setText(getString(R.string.signup_date_of_birth_format, date.year, date.month, date.day));
            }
            if(birthYear==0||birthMonth==0||birthDay==0){
                birthYear=0;
                birthMonth=0;
                birthDay=0;
                mBirthdayButton.setText(getString(R.string.signup_date_select));
            }
        } else {
            mBirthdayButton.setText(getString(R.string.signup_date_select));
        }
        mDescriptionEditText.setText(detailUser.description);
        if (detailUser.genderStatus == genderMaleCode) {
            mMaleButton.setChecked(true);
        } else if (detailUser.genderStatus == genderFemaleCode) {
            mFemaleButton.setChecked(true);
        } else {
            mSecretButton.setChecked(true);
        }
        // This raw value is replaced below by the country name looked up from countryList.
        mCountryTextView.setText(detailUser.country);
        if (!TextUtils.isEmpty(detailUser.url)) {
            mUrlText.setText(detailUser.url);
        } else {
            mUrlText.setText(urlPrefix);
        }
        //联动sns
        ArrayList<Accounts.Account> accounts = detailUser.accounts.list;

        List<String> showList = new ArrayList<String>();

        final Map<String,Integer> map=new HashMap<String,Integer>();
        for (int i = 0; i < accounts.size(); i++) {
            showList.add(accounts.get(i).type);
            Logger.logError(accounts.get(i).type);
            Logger.logError(accounts.get(i).isOpen);
            map.put(accounts.get(i).type,accounts.get(i).isOpen);
        }
        // Account types come from user.accounts. A null list leaves userTypes empty, so every SNS
        // row and the play row show as not connected.
        List<User.Account> userAccounts=user.accounts;
        final List<String> userTypes=new ArrayList<String>();
        if(userAccounts!=null){
            for(int i=0;i<userAccounts.size();i++){
                userTypes.add(userAccounts.get(i).type);
            }
        }
        // Decides one SNS row. A type missing from userTypes shows the not-connected text. A
        // linked type without a locally stored SNS id shows it with setting_not_connect_text.
        // Otherwise isOpen 1 checks the on button and null or any other value checks off, and
        // amazon also shows setting_can_not_show_text. A visible not-connected text later keeps
        // that row out of the saved settings.
        class SnsButtonBinder{
            void bind(String type,String sns,int index){
                if(!userTypes.contains(type)){
                    //未认证
                    mSnsNotTextViews[index].setVisibility(View.VISIBLE);
                }else {
                    if (TextUtils.isEmpty(sns)) {
                        //未认证
                        mSnsNotTextViews[index].setVisibility(View.VISIBLE);
                        mSnsNotTextViews[index].setText(getString(R.string.setting_not_connect_text));
                    } else {
                        if(map.get(type)==null){
                            mSnsOffButtons[index].setChecked(true);
                        }else if (map.get(type)==1) {
                            mSnsOnButtons[index].setChecked(true);
                        } else {
                            mSnsOffButtons[index].setChecked(true);
                        }
                        if(type.equals("amazon")){
                            mSnsNotTextViews[index].setVisibility(View.VISIBLE);
                            mSnsNotTextViews[index].setText(getString(R.string.setting_can_not_show_text));
                        }
                    }
                }
            }

        }
        SnsButtonBinder binder=new SnsButtonBinder();
        // The third argument is the row index in the SNS arrays. Row 5 is not bound here; it is
        // handled from userTypes and map just below.
        binder.bind("facebook", SnsLoginPrefs.getFacebookId(),0);
        binder.bind("twitter", SnsLoginPrefs.getTwitterId(),1);
        binder.bind("tencent", SnsLoginPrefs.getTencentId(),2);
        binder.bind("google",SnsLoginPrefs.getGoogleId(),3);
        binder.bind("amazon", SnsLoginPrefs.getAmazonId(),4);


        // Searches countryList for the entry whose country_code equals detailUser.country and
        // shows that entry's name. countryCode keeps the code, since the name is for display only.
        countryCode = detailUser.country;
        ContentCountryList countryList = this.countryList.get();
        int cou = 0;
        for (int j = 0; j < countryList.list.size(); j++) {
            if (countryList.list.get(j).country_code.equals(countryCode)) {
                cou = j;
            }
        }
        countryName = countryList.list.get(cou).name;
        mCountryTextView.setText(countryName);
        // The play row follows the same rules as the other rows but reads only userTypes and map.
        // When linked, it also stores the snsName of the last "play" account for saving.
        if (!userTypes.contains("play")) {
            mSnsNotTextViews[5].setVisibility(View.VISIBLE);
            mCcplayYesTextView.setVisibility(View.GONE);

        } else {
            mSnsNotTextViews[5].setVisibility(View.GONE);
            mCcplayYesTextView.setVisibility(View.VISIBLE);
            for (int i = 0; i < accounts.size(); i++) {
                if ("play".equals(accounts.get(i).type)) {
                    playSnsName = accounts.get(i).snsName;
                }

            }
            if(map.get("play")==null){
                mSnsOffButtons[5].setChecked(true);
            }else if (map.get("play")==1) {
                mSnsOnButtons[5].setChecked(true);
            } else {
                mSnsOffButtons[5].setChecked(true);
            }
        }
        // The avatar buttons appear only when play is released on Android (androidIsReleased 1)
        // and a small avatar image exists. That image and the two URLs are stored for
        // useCocoppaPlayAvatar.
        if (detailUser.cocoppaplay != null && detailUser.cocoppaplay.androidIsReleased == 1 && !TextUtils.isEmpty(detailUser.cocoppaplay.smallImage)) {

            mProfileImageChangeButton.setVisibility(View.VISIBLE);
            mUseAvatarButton.setVisibility(View.VISIBLE);
            playAvatarSmallImage = detailUser.cocoppaplay.smallImage;
            playUnregisterUrl = detailUser.cocoppaplay.unregistUrl;
            playRegisteredUrl = detailUser.cocoppaplay.registedUrl;
        } else {
            mProfileImageChangeButton.setVisibility(View.GONE);
            mUseAvatarButton.setVisibility(View.GONE);
            findViewById(R.id.plasy_setting_button).setVisibility(View.GONE);
        }
        // Shows the play setting row whenever play is released on Android, even when the branch
        // above hid it for lack of a small image.
        if(detailUser.cocoppaplay!=null&&detailUser.cocoppaplay.androidIsReleased==1){
            findViewById(R.id.plasy_setting_button).setVisibility(View.VISIBLE);
        }


        // Exactly one of the two radio buttons is checked. Off is the default whenever cocoppaplay
        // is null or showPlayAvatar is not 1.
        if(detailUser.cocoppaplay!=null&&detailUser.cocoppaplay.showPlayAvatar==1){
            mShowPlayAvatarOnButton.setChecked(true);
        }else{
            mShowPlayAvatarOffButton.setChecked(true);
        }

        // Reveals the form only after every field above is filled, undoing the hiding in onCreate.
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);

    }

    @Override
    @OnClick({R.id.country_button, R.id.user_image_view, R.id.delete_button1,
            R.id.prof_image_view, R.id.delete_button2, R.id.edit_button, R.id.profile_image_change_button,
            R.id.use_play_avatar_button, R.id.birthday_button,
            R.id.favorite_button1, R.id.favorite_button2, R.id.favorite_button3})
    public void onClick(View v) {
        // Most branches compare the view with injected fields. The favorite buttons, which have no
        // fields, are matched by id in the last branch.
        if (v == mUserImageView || v == mProfileImageChangeButton) {
            showImageSourceDialog(1);
        } else if (v == mProfImageView) {
            showImageSourceDialog(2);
        } else if (v == mDeleteButton1) {
            userImageMode = 0;
            userImagePath = null;
            mUserImageView.setImageBitmap(null);
            mDeleteButton1.setVisibility(View.INVISIBLE);
        } else if (v == mDeleteButton2) {
            coverImagePath = null;
            mProfImageView.setImageBitmap(null);
            mDeleteButton2.setVisibility(View.INVISIBLE);
        } else if(v==mCountryButton){
            showCountryPicker();
        } else if (v == mEditButton) {
            // Nothing is sent while the name is empty, and no message is shown.
            if (!TextUtils.isEmpty(mNameText.getText())) {
                // 性別
                int genderId = 0;
                if (mMaleButton.isChecked()) {
                    genderId = 1;
                } else if (mFemaleButton.isChecked()) {
                    genderId = 2;
                }
                // Holds zero, one or two paths, user image before cover, and only those picked
                // during this session.
                List<String> sendImages = new ArrayList<String>();
                if (!TextUtils.isEmpty(userImagePath)) {
                    sendImages.add(userImagePath);
                }
                if (!TextUtils.isEmpty(coverImagePath)) {
                    sendImages.add(coverImagePath);
                }
                ArrayList<SnsSetting> snsSettings = new ArrayList<SnsSetting>();
                // A row is sent only when its not-connected text is hidden. isOpen is "0" when the
                // off button is checked and "1" otherwise.
                if (mSnsNotTextViews[0].getVisibility() != View.VISIBLE) {
                    SnsSetting setting = new SnsSetting();
                    setting.accountType = "facebook";
                    setting.snsName = SnsLoginPrefs.getFacebookName();
                    setting.isOpen = Integer.toString(mSnsOffButtons[0].isChecked() ? 0 : 1);
                    snsSettings.add(setting);
                }
                if (mSnsNotTextViews[1].getVisibility() != View.VISIBLE) {
                    SnsSetting setting = new SnsSetting();
                    setting.accountType = "twitter";
                    setting.snsName = SnsLoginPrefs.getTwitterScreenName();
                    setting.isOpen = Integer.toString(mSnsOffButtons[1].isChecked() ? 0 : 1);
                    snsSettings.add(setting);
                }
                if (mSnsNotTextViews[2].getVisibility() != View.VISIBLE) {
                    SnsSetting setting = new SnsSetting();
                    setting.accountType = "tencent";
                    setting.snsName = SnsLoginPrefs.getTencentName();
                    setting.isOpen = Integer.toString(mSnsOffButtons[2].isChecked() ? 0 : 1);
                    snsSettings.add(setting);
                }
                if (mSnsNotTextViews[3].getVisibility() != View.VISIBLE) {
                    SnsSetting setting = new SnsSetting();
                    setting.accountType = "google";
                    setting.snsName = SnsLoginPrefs.getGoogleName();
                    setting.isOpen = Integer.toString(mSnsOffButtons[3].isChecked() ? 0 : 1);
                    snsSettings.add(setting);
                }
                if (mSnsNotTextViews[5].getVisibility() != View.VISIBLE && !TextUtils.isEmpty(playSnsName)) {
                    SnsSetting setting = new SnsSetting();
                    setting.accountType = "play";
                    setting.snsName = playSnsName;
                    setting.isOpen = Integer.toString(mSnsOffButtons[5].isChecked() ? 0 : 1);
                    snsSettings.add(setting);
                }
                // Blocks duplicate submissions. postSuccessExecute and postFailedExcute both
                // re-enable the button.
                mEditButton.setEnabled(false);

                String birthday;
                // 年月日が全部入っているかどうかチェック
                if (birthYear > 0 && birthMonth > 0 && birthDay > 0)
                {
                    // The parts are not zero-padded, so 1990, 3 and 7 give "1990-3-7".
                    birthday = Integer.toString(birthYear)+"-"+
                            Integer.toString(birthMonth)+"-"+
                            Integer.toString(birthDay);
                }
                else
                {
                    birthday = emptyBirthday;
                }
                // A favorite slot is sent only with both a category tag and non-empty text. A
                // cleared slot, or one tagged but left blank, is dropped.
                List<Long> userTastes = mUserTastesLayout.getCheckedTasteIds();
                List<Pair<Long,String>> favorites = new ArrayList<Pair<Long, String>>();
                for (int i = 0; i < 3;i++){
                    Long favoriteId = (Long)mFavoriteLabels[i].getTag();
                    String content = mFavoriteEdits[i].getText().toString();
                    if(favoriteId != null && !TextUtils.isEmpty(content))
                        favorites.add(Pair.create(favoriteId,content));
                }
                new UserUpdateTask(this, "User/Edit", mNameText.getText(), countryCode, genderId, birthday,
                        mDescriptionEditText.getText().toString(), (mUrlText.getText().equals(urlPrefix)||mUrlText.getText().length()<=urlPrefix.length())? "":mUrlText
                        .getText(), (mDeleteButton1.getVisibility() == View.VISIBLE) ? 0 : 1,
                        (mDeleteButton2.getVisibility() == View.VISIBLE) ? 0 : 1, sendImages, snsSettings,
                        userTastes,favorites,userImageMode,mShowPlayAvatarOnButton.isChecked()?1:0, this, true).excute();
            }
        } else if (v == mBirthdayButton) {
            showBirthdayPicker();
        } else if (v == mUseAvatarButton) {
            useCocoppaPlayAvatar();
        } else if (v.getId() == R.id.favorite_button1 || v.getId() == R.id.favorite_button2 || v.getId() == R.id.favorite_button3) {
            // favoriteList is null until onDataLoaded has run; in that case the click does
            // nothing.
            final ContentMyFavoriteList myFavorites = favoriteList.get();
            if (myFavorites != null) {
                final List<String> names = new ArrayList<String>();
                for (ContentMyFavorite favorite : myFavorites.list) {
                    names.add(favorite.name);
                }
                final ListSelectDialog dialog = new ListSelectDialog(this,
                        getString(R.string.common_hint_select), names.toArray(new String[0]));
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Rejects a category already tagged on any slot, including the clicked
                        // one, and shows the duplication dialog instead. The Long tags are
                        // compared with the boxed selected id through equals.
                        long selectedId = myFavorites.list.get(position).id;
                        boolean isSetFlag = false;
                        for(TextView label : mFavoriteLabels){
                            if(label.getTag() != null){ 
                                if(label.getTag().equals(selectedId)){
                                    isSetFlag = true;
                                }
                            }
                        }
                        if(!isSetFlag){                        
                            String labelTitle = String.format(getResources().getString(R.string.prof_edit_favorite_sentence), names.get(position));
                            // The clicked button's id picks the slot. The label gets the formatted
                            // category name and tag, and the edit loses its hint and becomes
                            // editable.
                            if (v.getId() == R.id.favorite_button1) {
                                mFavoriteLabels[0].setText(labelTitle);
                                mFavoriteLabels[0].setTag(selectedId);
                                mFavoriteEdits[0].setHintText(null);
                                mFavoriteEdits[0].setEnable(true);
                            } else if (v.getId() == R.id.favorite_button2) {
                                mFavoriteLabels[1].setText(labelTitle);
                                mFavoriteLabels[1].setTag(selectedId);
                                mFavoriteEdits[1].setHintText(null);
                                mFavoriteEdits[1].setEnable(true);
                            } else if (v.getId() == R.id.favorite_button3) {
                                mFavoriteLabels[2].setText(labelTitle);
                                mFavoriteLabels[2].setTag(selectedId);
                                mFavoriteEdits[2].setHintText(null);
                                mFavoriteEdits[2].setEnable(true);
                            }
                        }else{
                            showSingleButtonDialog(getString(R.string.common_system_error_title), getString(R.string.prof_edit_favorite_dublication), getString(R.string.common_close), new MessageDialogFragment(null));
                        }
                            // Runs after both branches, so the list closes whether or not the
                            // choice was accepted.
                            dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoPicker matches the request and reports either a file path or a status code.
        PhotoPicker.onActivityResult(requestCode, resultCode, data, this, new PhotoPicker.PickCallback() {
            @Override
            public void onPath(String path) {
                try {
                    // A newly picked user photo sets userImageMode back to 0, replacing an earlier
                    // play avatar choice. Any exception while decoding or setting the image is
                    // only logged.
                    Bitmap bmp = BitmapFactory.decodeFile(path);
                    if(imageTarget == 1){
                        mUserImageView.setImageBitmap(bmp);
                        userImagePath = path;
                        mDeleteButton1.setVisibility(View.VISIBLE);
                        userImageMode = 0;
                    }
                    else{
                        mProfImageView.setImageBitmap(bmp);
                        coverImagePath = path;
                        mDeleteButton2.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
            }

            @Override
            public void onStatus(int resultCode) {
                // Non-success results from the picker are only logged, and the form stays
                // unchanged.
                Logger.logWarning(resultCode);
            }
        });
    }

    @Override
    public void postSuccessExecute(String result, String methodName) {
        Logger.logError(result);
        // Only the "User/Edit" result is handled; any other method name is ignored.
        switch (methodName) {
            case "User/Edit":
                mEditButton.setEnabled(true);
                if(mNameText!=null){
                    UserPrefs.setUserName(mNameText.getText());
                }
                // Gender is stored as the string "1", "2" or "0", matching the genderId sent in
                // the request.
                String whichChecked = "0";
                if (mMaleButton.isChecked()) {
                    whichChecked = "1";
                } else if (mFemaleButton.isChecked()) {
                    whichChecked = "2";
                }
                UserPrefs.setGenderId(whichChecked);
                UserPrefs.setCountryCode(countryCode);

                // The birthday is stored locally only when all three parts are set.
                if (birthYear > 0 && birthMonth > 0 && birthDay > 0) {
                    UserPrefs.setBirthday(birthYear, birthMonth, birthDay);
                }
                // Only the dialog's button ends the screen, returning RESULT_OK so the caller
                // knows the profile changed.
                showSingleButtonDialog(getString(R.string.common_system_error_title), getString(R.string.prof_edit_finish), getString(R.string.common_done), new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onClickButton() {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }));


                break;
        }
    }

    @Override
    public void postFailedExcute(String result, String methodName, int statusCode) {
        Logger.logWarning(result);
        super.postFailedExcute(result, methodName, statusCode);
        mEditButton.setEnabled(true);
    }
    /**
     * The country button sits in the content view, which stays hidden until onDataLoaded has
     * stored countryList. The list position therefore maps straight back into countries.list,
     * because names were added in that order.
     */
    private void showCountryPicker() {
        List<String> displayNameArray = new ArrayList<String>();

        final ContentCountryList countries = countryList.get();
        for (ContentCountry c : countries.list) {
            displayNameArray.add(c.name);
        }
        final ListSelectDialog dialog = new ListSelectDialog(this, displayNameArray.toArray(new String[0]));
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countryCode = countries.list.get(position).country_code;
                countryName =countries.list.get(position).name;
                mCountryTextView.setText(countryName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                showDoubleButtonDialog(getString(R.string.common_system_error_title), getString(R.string.prof_edit_edit_confirm)
                        , getString(R.string.common_cancel), "OK", new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                    @Override
                    public void onClickRightButton() {
                        finish();
                    }

                    @Override
                    public void onClickLeftButton() {

                    }
                }));
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Target 1 crops to 300 by 300 into userImageDir as userimage.jpg; any other target crops to
     * 640 by 320 into profImageDir as coverimage.jpg. The menu offers camera and gallery, plus
     * delete only when a local path was picked this session, so an image loaded from the server
     * gives two items.
     */
    private void showImageSourceDialog(int target) {
        imageTarget = target;
        final int width = target == 1 ? 300 : coverImageWidth;
        final int height = target == 1 ? 300 : coverImageHeight;
        final String dir = target == 1 ? userImageDir : profImageDir;
        final String fileName = target == 1 ? "userimage.jpg" : "coverimage.jpg";
        final String path = target == 1 ? userImagePath : coverImagePath;
        if(TextUtils.isEmpty(path)) {
            final String[] items = new String[]{
                    getString(R.string.prof_user_edit_camera),
                    getString(R.string.prof_user_edit_gallery)
            };
            final ListSelectDialog dialog = new ListSelectDialog(this,  items);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 opens the camera and 1 the gallery. The result returns through
                    // onActivityResult, where imageTarget picks the view.
                    switch (position) {
                        case 0:
                            PhotoPicker.startCaptureWithDir(UserEditActivity.this, width, height, dir, fileName);
                            break;
                        case 1:
                            PhotoPicker.startPickWithDir(UserEditActivity.this, width, height, dir, fileName);
                            break;
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            final String[] items = new String[]{
                    getString(R.string.prof_user_edit_camera),
                    getString(R.string.prof_user_edit_gallery),
                    getString(R.string.prof_user_edit_delete)
            };
            final ListSelectDialog dialog = new ListSelectDialog(UserEditActivity.this, items);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            PhotoPicker.startCaptureWithDir(UserEditActivity.this, width, height, dir, fileName);
                            break;
                        case 1:
                            PhotoPicker.startPickWithDir(UserEditActivity.this, width, height, dir, fileName);
                            break;
                        case 2:
                            {
                                // Clears the path and image and hides the delete button, so the
                                // matching delete flag becomes 1 at save.
                                if(target == 1){
                                    userImagePath = null;
                                    mUserImageView.setImageBitmap(null);
                                    mDeleteButton1.setVisibility(View.INVISIBLE);
                                }
                                else{
                                    coverImagePath = null;
                                    mProfImageView.setImageBitmap(null);
                                    mDeleteButton2.setVisibility(View.INVISIBLE);
                                }
                            }
                            break;
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Set on each opening of the picker, so the past-date warning appears at most once per
     * opening.
     */
    private boolean birthdayWarningPending = false;
    private void showBirthdayPicker() {
        birthdayWarningPending = true;

        final Calendar c = DateUtil.getDefaultStartDate();
        // Starts from the stored birthday or DateUtil's default date. The stored 1-based month
        // becomes 0-based for the dialog, so a stored March (3) opens as 2.
        int year = birthYear == 0 ? c.get(Calendar.YEAR) : birthYear;
        int monthOfYear = birthMonth == 0 ? c.get(Calendar.MONTH) : birthMonth - 1;
        int dayOfMonth = birthDay == 0 ? c.get(Calendar.DAY_OF_MONTH) : birthDay;
        Logger.logError("year:"+year+"　　　monthOfYear："+monthOfYear+"　　　　dayOfMonth:"+dayOfMonth);
        final DatePickerDialog dialog = new DatePickerDialog(UserEditActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                birthYear = year;
                // Converts the dialog's 0-based month back, so a picked March (2) is stored as 3.
                birthMonth = month + 1;
                birthDay = day;
                // When DateUtil.isPast returns true, the chosen date is discarded. All three
                // fields return to 0 and the button shows the select prompt.
                if (DateUtil.isPast(birthYear, birthMonth, birthDay)) {
                    if(birthdayWarningPending)
                    {
                        showSingleButtonDialog(getString(R.string.common_system_error_title), getString(R.string.signup_date_warning_birthdate), getString(R.string.common_close), new MessageDialogFragment(null));
                    }
                    birthdayWarningPending = false;
                    birthYear = 0;
                    birthMonth = 0;
                    birthDay = 0;
                    mBirthdayButton.setText(getString(R.string.signup_date_select));
                }
                else {
                    mBirthdayButton.setText(getString(R.string.signup_date_of_birth_format, birthYear, birthMonth, birthDay));
                }
            }
        }, year, monthOfYear, dayOfMonth);
        dialog.setTitle(getString(R.string.user_edit_date_picker_title));
        // The cancel button leaves the birth fields unchanged. The neutral button clears all three
        // and restores the select prompt, which sends emptyBirthday at save.
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.user_edit_date_picker_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                birthYear = 0;
                birthMonth = 0;
                birthDay = 0;
                mBirthdayButton.setText(getString(R.string.signup_date_select));
            }
        });
        dialog.show();
    }

    /**
     * Set in onDataLoaded only when play is released on Android and its small image is non-empty.
     */
    private String playAvatarSmallImage;
    /**
     * Without an avatar image, it opens playRegisteredUrl if AppUtils.canOpenUrl accepts it, and
     * otherwise playUnregisterUrl if that is non-empty. With an image, it sets mode 1, drops any
     * picked user photo and loads the avatar into the user image view.
     */
    private void useCocoppaPlayAvatar() {
        if(TextUtils.isEmpty(playAvatarSmallImage)){
            //未隶属于cocoppa_play
            if(!AppUtils.canOpenUrl(this, playRegisteredUrl)){
                if(!TextUtils.isEmpty(playUnregisterUrl)){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playUnregisterUrl)));
                }
            }
            else if(!TextUtils.isEmpty(playRegisteredUrl)){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playRegisteredUrl)));
            }
        }
        else{
            userImageMode = 1;
            userImagePath = null;
            mUserImageView.setImageBitmap(null);
            mDeleteButton1.setVisibility(View.INVISIBLE);
            new ImageLoadTask(this, playAvatarSmallImage, 1, true, new ImageLoadTask.ImageResultListener() {
                @Override
                public void getImageExcute(Bitmap bitmap) {
                    // On a failed load the delete button stays hidden, so saving would send a
                    // user-image delete flag of 1 together with mode 1.
                    if (bitmap == null) {
                        Logger.logWarning("bitmap null");
                        showSingleButtonDialog(getString(R.string.common_error_default_edit_picture_title), getString(R.string.common_error_default_picture_fail), getString(R.string.common_done), new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                            @Override
                            public void onClickButton() {

                            }
                        }));
                    } else {
                        mUserImageView.setImageBitmap(bitmap);
                        mDeleteButton1.setVisibility(View.VISIBLE);
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onBackPressed() {
        showDoubleButtonDialog(getString(R.string.common_system_error_title), getString(R.string.prof_edit_edit_confirm)
                , getString(R.string.common_cancel), "OK", new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
            @Override
            public void onClickRightButton() {
                finish();
            }

            @Override
            public void onClickLeftButton() {

            }
        }));
    }
}
