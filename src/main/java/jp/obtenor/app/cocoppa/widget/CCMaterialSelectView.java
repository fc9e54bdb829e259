/*
 * A panel of five options (HS, ICON, WP, LIKE, KISEKAE) that slides down from above and opens a
 * picker screen for the chosen one. The host registers with setActivity or setFragment, optionally
 * calls setData with a user id and name and sets an OpenCloseListener, then calls slideIn,
 * slideOut or toggle. A tap first slides the panel out, then starts an ItemSelectActivity picker.
 * From a fragment with another user's id, ICON and WP taps open that user's request list instead.
 * The host passes its activity result to the static handleActivityResult, which reads the chosen
 * material and hands it to a MaterialSelectListener.
 */
package jp.obtenor.app.cocoppa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.lang.ref.WeakReference;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.page.myboard.ItemSelectActivity;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialListActivity;

public class CCMaterialSelectView extends CCBaseView {

    public interface OpenCloseListener {
        public void onOpen();
        public void onClose();
    }

    /**
     * viewId is the option's layout and is used by hideItem. labelId and textResId name the label
     * and the format string that setData fills with a name, and 0 in either means the option's
     * label is left alone.
     */
    public enum SelectType {
        HS(R.id.layout_select_hs, 0, 0),
        ICON(R.id.layout_select_icon, R.id.ccmaterial_select_view_2, R.string.ccmaterial_select_view),
        WP(R.id.layout_select_wp, R.id.ccmaterial_select_view_3, R.string.ccmaterial_select_view_2),
        LIKE(R.id.layout_select_like, 0, 0),
        KISEKAE(R.id.layout_select_kisekae, 0, 0);

        int viewId;
        int labelId;
        int textResId;

        SelectType(int id, int labelId, int textResId) {
            viewId = id;
            this.labelId = labelId;
            this.textResId = textResId;
        }
    }

    @InjectView(R.id.layout_select_hs)
    public LinearLayout mLayoutSelectHs;

    @InjectView(R.id.layout_select_icon)
    public LinearLayout mLayoutSelectIcon;

    @InjectView(R.id.layout_select_wp)
    public LinearLayout mLayoutSelectWp;

    @InjectView(R.id.layout_select_like)
    public LinearLayout mLayoutSelectLike;

    @InjectView(R.id.layout_select_kisekae)
    public LinearLayout mLayoutSelectKisekae;

    /**
     * Held weakly so the panel does not keep the host alive; when both are set, onClickHs uses the
     * activity and ignores the fragment.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    private OpenCloseListener listener;

    /**
     * Zero, the default, makes onClickHs open the normal pickers.
     */
    private long userId;
    private String name;

    public CCMaterialSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CCMaterialSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCMaterialSelectView(Context context) {
        super(context);
    }

    private int slideDistance;
    @Override
    public void init() {
        super.init();
        LayoutInflater.from(getContext()).inflate(R.layout.ccmaterial_select_view, this);
        ButterKnife.inject(this);
        // 200 dp in pixels, for example 400 px at a density of 2.0; slideIn and slideOut move the
        // panel by this amount.
        slideDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
    }

    public CCMaterialSelectView hideItem(SelectType type) {
        // A GONE option takes no space and gets no taps, so onClickHs never receives its id.
        findViewById(type.viewId).setVisibility(View.GONE);
        return this;
    }

    public CCMaterialSelectView setData(long userId, String name) {
        this.userId = userId;
        this.name = name;
        // Labels keep their layout text when userId matches UserPrefs.getUserId() or the name is
        // empty. Otherwise ICON and WP labels are formatted with the name, and the other three
        // types have no label ids and are skipped.
        if (UserPrefs.getUserId() == userId || TextUtils.isEmpty(this.name)) return this;
        for (SelectType type : SelectType.values()) {
            if (type.labelId == 0 || type.textResId == 0) continue;
            ((TextView)findViewById(type.labelId)).setText(
                    getContext().getString(type.textResId, this.name));
        }
        return this;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setFragment(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    public void setOnOpenCloseListener(OpenCloseListener listener) {
        this.listener = listener;
    }

    @OnClick({
            R.id.layout_select_hs, R.id.layout_select_icon, R.id.layout_select_wp, R.id.layout_select_kisekae, R.id.layout_select_like })
    void onClickHs(View v) {
        // The panel closes on every tap, before the host check, so it slides away even when no
        // host is registered and nothing opens.
        slideOut();
        if (activityRef != null) {
            switch (v.getId()) {
                case R.id.layout_select_hs:
                    ItemSelectActivity.startHsSelectFromActivity(activityRef.get());
                    break;
                case R.id.layout_select_icon:
                    ItemSelectActivity.startIconSelectFromActivity(activityRef.get());
                    break;
                case R.id.layout_select_wp:
                    ItemSelectActivity.startWpSelectFromActivity(activityRef.get());
                    break;
                case R.id.layout_select_like:
                    ItemSelectActivity.startFolderSelectFromActivity(activityRef.get());
                    break;
                case R.id.layout_select_kisekae:
                    ItemSelectActivity.startKisekaeSelectFromActivity(activityRef.get());
                    break;
            }
        } else if (fragmentRef != null) {
            switch (v.getId()) {
                case R.id.layout_select_hs:
                    ItemSelectActivity.startHsSelectFromFragment(fragmentRef.get());
                    break;
                case R.id.layout_select_icon:
                    // A non-zero id other than UserPrefs.getUserId() sends the tap to that user's
                    // request list instead of the icon picker; handleActivityResult reads request
                    // code 9 back using the request list's extras.
                    if (userId != 0 && userId != UserPrefs.getUserId()) {
                        fragmentRef.get().startActivityForResult(createRequestIntent(
                                fragmentRef.get(), userId, name, RequestMaterialActivity.MaterialType.ICON), 9);
                    } else {
                        ItemSelectActivity.startIconSelectFromFragment(fragmentRef.get());
                    }
                    break;
                case R.id.layout_select_wp:
                    if (userId != 0 && userId != UserPrefs.getUserId()) {
                        fragmentRef.get().startActivityForResult(createRequestIntent(
                                fragmentRef.get(), userId, name, RequestMaterialActivity.MaterialType.WP), 9);
                    } else {
                        ItemSelectActivity.startWpSelectFromFragment(fragmentRef.get());
                    }
                    break;
                case R.id.layout_select_like:
                    ItemSelectActivity.startFolderSelectFromFragment(fragmentRef.get());
                    break;
                case R.id.layout_select_kisekae:
                    ItemSelectActivity.startKisekaeSelectFromFragment(fragmentRef.get());
                    break;
            }
        }
    }

    /**
     * Targets RequestMaterialListActivity and passes the user id, name and type as extras; the
     * fragment's activity supplies the intent's context, so the fragment must be attached.
     */
    public static Intent createRequestIntent(Fragment fragment, long userId, String name, RequestMaterialActivity.MaterialType type) {
        Intent intent = new Intent(fragment.getActivity(), RequestMaterialListActivity.class);
        intent.putExtra(RequestMaterialListActivity.userIdExtra, userId);
        intent.putExtra(RequestMaterialListActivity.userNameExtra, name);
        intent.putExtra(RequestMaterialListActivity.materialTypeExtra, type);
        return intent;
    }

    /**
     * Handles only RESULT_OK with request code 12, whose extras use the __args_ keys, or 9, whose
     * extras use the request list keys; anything else returns false without calling the listener.
     * In those two cases data must be non-null. The listener is called before the check, so it may
     * get a null or empty url or type, or id -1 when the id extra is missing; true is returned
     * only when all three are present.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, MaterialSelectListener listener) {
        if (resultCode == Activity.RESULT_OK && requestCode == 12) {
            String url = data.getStringExtra("__args_url__");
            String type = data.getStringExtra("__args_type__");
            long id = data.getLongExtra("__args_id__", -1L);
            listener.onMaterialSelected(url, id, type);
            return !(TextUtils.isEmpty(url) || TextUtils.isEmpty(type) || id == -1);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 9) {
            String url = data.getStringExtra(RequestMaterialListActivity.itemUrlExtra);
            String type = data.getStringExtra(RequestMaterialListActivity.itemTypeExtra);
            long id = data.getLongExtra(RequestMaterialListActivity.itemIdExtra, -1L);
            listener.onMaterialSelected(url, id, type);
            return !(TextUtils.isEmpty(url) || TextUtils.isEmpty(type) || id == -1);
        }
        return false;
    }

    public void slideIn() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -slideDistance,
                Animation.ABSOLUTE, 0);
        // The overshoot lets the panel drop a little past its resting place before it settles,
        // over 400 ms.
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel becomes visible at the start, not the end, so it can be seen while it
                // slides in from -slideDistance.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
        // onOpen fires as soon as the animation starts, not when it ends.
        if (listener != null)
            listener.onOpen();
    }

    public void slideOut() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -slideDistance);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays VISIBLE for the 200 ms of the slide, so a toggle during that time
                // slides it out again instead of in.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
        // onClose likewise fires at once, before the panel has left.
        if (listener != null)
            listener.onClose();
    }

    public boolean toggle() {
        if (getVisibility() == View.VISIBLE) {
            slideOut();
            return false;
        } else {
            slideIn();
            return true;
        }
    }

    /**
     * Receives the url, id and type that handleActivityResult reads from a result, without
     * checking them first.
     */
    public interface MaterialSelectListener {
        public void onMaterialSelected(String url, long id, String type);
    }
}
