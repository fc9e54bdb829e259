/*
 * Builds the filter menu panel for a post search screen. The panel sits inside the host
 * `PostHsActivity` and a `SlidingLayer` found in the activity's layout. `initViews` parses the
 * activity's `userInfo` JSON and hides each filter radio whose count is zero. After that, each
 * radio change clears the back stack down to one entry and asks the activity to show the matching
 * search or folder fragment. The narrow button opens `NarrowDialogFragment`; its result shows a
 * search built from the chosen conditions and unchecks the current radio. `onCreateView` must run
 * before `onActivityCreated`, because `applyCheckedFilter` reads `filterGroup` and `userInfo`,
 * which `initViews` sets.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.list.NarrowDialogFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.UserInfo;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.SquareLayout;
import jp.obtenor.app.customviews.SlidingLayer;

public class PostHsFragment extends BaseNavigationFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
                                                                                            BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {
    private LayoutInflater inflater;
    private String keyType;
    /**
     * Static, so every instance shares it. Each `onCreateView` replaces it with a copy of the
     * activity's list, and the close button writes it back for the "icon" key type.
     */
    protected static List<SearchItem> searchItems;
    private ItemParams searchCondition;
    private SearchContent searchContent;
    private SlidingLayer slidingLayer;
    private UserInfo userInfo;
    private View rootView;
    private RadioGroup filterGroup;
    /**
     * Set once a narrow-dialog search has been shown; every radio change clears it.
     */
    private boolean narrowApplied = false;
    private SquareLayout narrowLayout;

    /**
     * The code only ever tests `key_type` against "icon". Any other value takes the wallpaper
     * branch: the `wp*` counts and the curation title.
     */
    public static PostHsFragment newInstance(String keyType) {
        Bundle args = new Bundle();
        args.putString("key_type", keyType);
        PostHsFragment fragment = new PostHsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchCondition = new ItemParams();
        searchContent = new SearchContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pt_hs_menu, container, false);
        this.inflater = inflater;
        keyType = getArguments().getString("key_type");
        // Copies the contents into a new list, so changes made here reach the activity only when
        // the close button copies them back.
        searchItems = new ArrayList<SearchItem>(PostHsActivity.searchItems);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyCheckedFilter();
    }

    private void initViews() {

        // Looked up in the activity's view tree, not `rootView`, so the host layout must contain
        // `rootContainer`.
        slidingLayer = (SlidingLayer) getActivity().findViewById(R.id.rootContainer);

        // With dragging off, the layer moves only through the close button and the narrow toggle
        // below.
        slidingLayer.setSlidingEnabled(false);

        LinearLayout mainLayout = (LinearLayout)rootView.findViewById(R.id.layout_main);
        mainLayout.setOnClickListener(this);

        ((TextView)rootView.findViewById(android.support.v4.R.id.title)).setText(keyType.equals("icon")?getString(R.string.ptitems_post_icon):getString(R.string.post_curation));

        ((Button)rootView.findViewById(R.id.close_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PostHsActivity)getActivity()).panelLayout.setVisibility(View.GONE);
                // Clearing and refilling the activity's own list keeps that same list object for
                // the activity, which then redraws its icons.
                if (keyType.equals("icon")) {
                    PostHsActivity.searchItems.clear();
                    PostHsActivity.searchItems.addAll(searchItems);
                    ((PostHsActivity)getActivity()).refreshIcons(false);
                }
                // A positive offset means the toggle left the layer peeking. The offset is reset
                // to zero, then the layer is opened and closed without animation while invisible,
                // so it jumps straight to fully closed. Otherwise it simply closes with animation.
                if (slidingLayer.getOffsetWidth() > 0){
                    slidingLayer.setOffsetWidth(0);
                    slidingLayer.setVisibility(View.INVISIBLE);
                    slidingLayer.openLayer(false);
                    slidingLayer.closeLayer(false);
                    slidingLayer.setVisibility(View.VISIBLE);
                } else {
                    slidingLayer.closeLayer(true);
                }
            }
        });

        Logger.logError(((PostHsActivity)getActivity()).userInfo);

        // The parsed counts decide which radios are shown here and, for the like filter, whether
        // folders are listed.
        userInfo = new Gson().fromJson(JsonUtil.getResult(((PostHsActivity)getActivity()).userInfo), UserInfo.class);

        // The order of checks matters: user is checked first, then post, download and like are
        // each checked when their count is positive, and the group keeps only one checked. The
        // last positive one wins. Example for icons: post 3, download 0, like 5 gives download
        // hidden and like checked. If all counts are zero, user stays checked.
        RadioButton likeRadio = (RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_like);
        RadioButton dlRadio = (RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_dl);
        RadioButton postRadio = (RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_post);

        ((RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_user)).setChecked(true);

        if (keyType.equals("icon") ? userInfo.iconPostCount <= 0 : userInfo.wpPostCount <= 0) {
            postRadio.setVisibility(View.GONE);
        } else {
            postRadio.setChecked(true);
        }
        if (keyType.equals("icon") ? userInfo.iconDlCont <= 0 : userInfo.wpDlCount <= 0) {
            dlRadio.setVisibility(View.GONE);
        } else {
            dlRadio.setChecked(true);
        }
        if (keyType.equals("icon") ? userInfo.iconGoodCount <= 0 : userInfo.wpGoodCount <= 0){
            likeRadio.setVisibility(View.GONE);
        } else {
            likeRadio.setChecked(true);
        }

        filterGroup = (RadioGroup)rootView.findViewById(R.id.filter_radio_group);

        // The listener is attached only after the initial checks, so those checks do not call
        // `applyFilter`. The first filter runs in `onActivityCreated`.
        filterGroup.setOnCheckedChangeListener(this);

        narrowLayout = (SquareLayout)rootView.findViewById(R.id.frag_pt_hs_narrow_btn);
        narrowLayout.setOnClickListener(this);
        final LinearLayout narrowToggle = (LinearLayout)rootView.findViewById(R.id.narrow_toggle);
        narrowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing keeps a strip of a quarter of the screen height visible (a 1920 px
                // screen leaves 480 px). Opening clears that offset first, and the background
                // drawable shows which state is active.
                if (slidingLayer.isOpened()){
                    narrowToggle.setBackgroundResource(R.drawable.narrow_toggle_normal);
                    slidingLayer.setOffsetWidth(MyApplication.getScreenHeight(getActivity()) / 4);
                    slidingLayer.closeLayer(true);
                } else {
                    narrowToggle.setBackgroundResource(R.drawable.narrow_toggle_visible);
                    slidingLayer.setOffsetWidth(0);
                    slidingLayer.openLayer(true);
                }
            }
        });
    }

    private void applyCheckedFilter() {
        applyFilter(filterGroup.getCheckedRadioButtonId());
    }

    private void applyFilter(int radioId) {
        // `i` starts at the entry count and the loop stops at 1, so it calls `popBackStack` count
        // minus one times. With 4 entries that is 3 pops, keeping only the first entry before the
        // new fragment is shown.
        for (int i=getFragmentManager().getBackStackEntryCount();i>1;i--){
            getFragmentManager().popBackStack();
        }

        switch (radioId) {
            case R.id.frag_ptitems_hspt_rbtn_dl:
                ((PostHsActivity)getActivity()).showFragment(ItemSearchFragment.newInstance(keyType, "dl"));
                break;
            case R.id.frag_ptitems_hspt_rbtn_hot:
                ((PostHsActivity)getActivity()).showFragment(ItemSearchFragment.newInstance(keyType, "hot"));
                break;
            case R.id.frag_ptitems_hspt_rbtn_like:
                // With no like folders the liked items are searched directly; otherwise the folder
                // list is shown instead.
                if (userInfo.likeFolderCount == 0) {
                    ((PostHsActivity)getActivity()).showFragment(ItemSearchFragment.newInstance(keyType, "like"));
                } else {
                    ((PostHsActivity)getActivity()).showFragment(FolderListFragment.newInstance(keyType));
                }
                break;
            case R.id.frag_ptitems_hspt_rbtn_post:
                ((PostHsActivity)getActivity()).showFragment(ItemSearchFragment.newInstance(keyType, "post"));
                break;
            case R.id.frag_ptitems_hspt_rbtn_user:
                ((PostHsActivity)getActivity()).showFragment(UserSearchFragment.newInstance(keyType));
                break;
            // Any id not listed, including -1 when no radio is checked, shows nothing new.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_pt_hs_narrow_btn:
                // The dialog receives fresh, empty parameter objects each time, so earlier narrow
                // conditions are not prefilled.
                new NarrowDialogFragment(keyType, new ItemParams(), new SearchParams(), new SearchContent(), new NarrowDialogFragment.ButtonCallback() {
                    @Override
                    public void onClickButton(ItemParams params, SearchParams searchParams2, SearchContent searchContent2) {
                        searchCondition = params;
                        searchContent = searchContent2;
                        ((RadioButton)rootView.findViewById(filterGroup.getCheckedRadioButtonId())).setChecked(false);
                        // The button changes to the active background while the narrow search is
                        // showing; the next radio change sets it back to the disabled look.
                        narrowLayout.setBackgroundResource(R.drawable.base_simple_btn);
                        ((PostHsActivity)getActivity()).showFragment(ItemSearchFragment.newSearchInstance(keyType, searchContent, searchCondition));
                        // Set last, after the search fragment is shown. `onCheckedChanged` reads
                        // it to decide whether to re-check a radio.
                        narrowApplied = true;
                    }
                }).show(getActivity().getSupportFragmentManager(), "dialog");
                break;

            default:
                break;
        }
    }

    @Override
    public void postSuccessExecute(String tag, String result) {
        // A result that arrives after the fragment is detached is ignored.
        if (!isAdded()) { return; }

    }

    @Override
    public void onReloadBtnClick(String tag) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any radio change ends the narrow search, so the narrow button goes back to its disabled
        // look.
        narrowLayout.setBackgroundResource(R.drawable.base_btn_disable);
        // after a narrow search every radio is unchecked; re-check the selected one
        if (!((RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_like)).isChecked()
                && !((RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_user)).isChecked()
                && !((RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_dl)).isChecked()
                && !((RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_post)).isChecked()
                && !((RadioButton)rootView.findViewById(R.id.frag_ptitems_hspt_rbtn_hot)).isChecked() && checkedId == filterGroup.getCheckedRadioButtonId() && narrowApplied) {
            Logger.logError(checkedId);
            ((RadioButton)rootView.findViewById(checkedId)).setChecked(true);
        }
        // Cleared before the filter runs, so only the first change after a narrow search can
        // trigger the re-check. The chosen filter then replaces the narrow results.
        narrowApplied = false;
        applyFilter(checkedId);
    }
}
