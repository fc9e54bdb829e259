/*
 * Shows a placeholder screen whose two texts, action bar title and click behaviour all come from a
 * FragmentType. newInstance stores the type in the arguments under "type", and onCreate reads it
 * back. onCreateView inflates the layout, binds views with ButterKnife and fills the texts.
 * onResume passes the action bar title and a back-stack flag to setUpActionBar. Clicks on the
 * three bound targets go to the type's ClickHandler: LIKE and DL open further fragments, while
 * WORKS starts a posting activity. onResume and onClick read type without a check, so the fragment
 * needs the argument supplied by newInstance.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.R;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MainTopFragment;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.post.PostIconActivity;
import jp.obtenor.app.cocoppa.post.PostWpActivity;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.customviews.ScaleImageView;

public class NoWorkNoDlLikeFragment extends BaseNavigationFragment {

    @InjectView(R.id.text1)
    TextView mText1;
    @InjectView(android.support.v4.R.id.text2)
    TextView mText2;
    @InjectView(R.id.hs_image)
    ScaleImageView mHsImage;
    @InjectView(R.id.icon_image)
    ScaleImageView mIconImage;
    @InjectView(R.id.wp_image)
    ScaleImageView mWpImage;
    /**
     * Set in onCreate from the arguments; if none were given it stays null and onCreateView skips
     * filling the texts.
     */
    private FragmentType type;

    /**
     * Per-type strategy, so onClick can delegate without switching on the type.
     */
    interface ClickHandler {
        void handle(NoWorkNoDlLikeFragment f, View view);
    }

    /**
     * The enum is stored as a Serializable in the arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static NoWorkNoDlLikeFragment newInstance(FragmentType type) {

        NoWorkNoDlLikeFragment fragment = new NoWorkNoDlLikeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Public no-argument constructor required by the framework for recreation; callers should use
     * newInstance to supply a type.
     */
    public NoWorkNoDlLikeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks leave type null instead of throwing when there are no arguments or no "type"
        // entry.
        if (getArguments() != null && getArguments().getSerializable("type") != null) {
            type = (FragmentType) getArguments().getSerializable("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.no_work_no_dl_like_fragment_view, container, false);
        ButterKnife.inject(this, view);
        if (type != null) {
            // Removes any touch listener on the three images; the click listeners attached by
            // inject are separate and remain.
            mHsImage.setOnTouchListener(null);
            mIconImage.setOnTouchListener(null);
            mWpImage.setOnTouchListener(null);
            mText1.setText(getString(type.titleRes));
            mText2.setText(getString(type.descRes));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is true whenever the back stack holds an entry: a count of 1 gives true, and a
        // count of 0 gives false.
        setUpActionBar(getString(type.actionBarTitleRes), getFragmentManager().getBackStackEntryCount() != 0);
    }


    // What a click does depends on the fragment type
    @OnClick({R.id.no_work_no_dl_like_fragment, R.id.no_work_no_dl_like_fragment_2, R.id.no_work_no_dl_like_fragment_3})
    void onClick(View view) {
        type.clickHandler.handle(this, view);
    }

    /**
     * Used by LIKE and DL. The first target opens MainTopFragment on its ROUNGE tab through
     * nextFragmentNoHistory. The second and third push icon or wallpaper lists through
     * nextFragment. Any other id does nothing.
     */
    static void openNextFragment(NoWorkNoDlLikeFragment f, View view) {
        switch (view.getId()) {
            case R.id.no_work_no_dl_like_fragment:
                f.nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.ROUNGE));
                break;
            case R.id.no_work_no_dl_like_fragment_2:
                // initIcon and initWp receive identical arguments apart from the title string
                // resource.
                f.nextFragment(BaseListFragment.initIcon(new SearchContent(), -1L, -1L, -1L, -1L, -1,
                        "attention", -1, "recommended", 0, f.getString(R.string.no_work_no_dl_like_fragment_3), true, false, true));
                break;
            case R.id.no_work_no_dl_like_fragment_3:
                f.nextFragment(BaseListFragment.initWp(new SearchContent(), -1L, -1L, -1L, -1L, -1,
                        "attention", -1, "recommended", 0, f.getString(R.string.no_work_no_dl_like_fragment_4), true, false, true));
                break;
        }

    }

    /**
     * Used by WORKS: the three targets start PostHsActivity, PostIconActivity and PostWpActivity
     * in that order; other ids are ignored.
     */
    static void startPostActivity(NoWorkNoDlLikeFragment f, View view) {
        switch (view.getId()) {
            case R.id.no_work_no_dl_like_fragment:
                f.startActivity(new Intent(f.getActivity(), PostHsActivity.class));
                break;
            case R.id.no_work_no_dl_like_fragment_2:
                f.startActivity(new Intent(f.getActivity(), PostIconActivity.class));
                break;
            case R.id.no_work_no_dl_like_fragment_3:
                f.startActivity(new Intent(f.getActivity(), PostWpActivity.class));
                break;
        }
    }

    /**
     * Each constant pairs title, description and action bar string resources with a click handler.
     * LIKE and DL share the description and handler and differ only in their title and action bar
     * strings. WORKS differs in all four values.
     */
    public enum FragmentType {
        LIKE(R.string.no_work_no_dl_like_fragment_8, R.string.no_work_no_dl_like_fragment_2, R.string.no_work_no_dl_like_fragment_7, new ClickHandler() {
            @Override
            public void handle(NoWorkNoDlLikeFragment f, View view) {
                openNextFragment(f, view);
            }
        }),
        DL(R.string.no_work_no_dl_like_fragment_5, R.string.no_work_no_dl_like_fragment_2, R.string.no_work_no_dl_like_fragment_6, new ClickHandler() {
            @Override
            public void handle(NoWorkNoDlLikeFragment f, View view) {
                openNextFragment(f, view);
            }
        }),
        WORKS(R.string.no_work_no_dl_like_fragment_9, R.string.no_work_no_dl_like_fragment, R.string.icon_detail_fragment_7, new ClickHandler() {
            @Override
            public void handle(NoWorkNoDlLikeFragment f, View view) {
                startPostActivity(f, view);
            }
        });

        /**
         * Resource ids resolved with getString in onCreateView for the texts and in onResume for
         * the title.
         */
        public int titleRes;
        public int descRes;
        public int actionBarTitleRes;
        public ClickHandler clickHandler;


        FragmentType(int titleRes, int descRes, int actionBarTitleRes, ClickHandler handler) {
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.actionBarTitleRes = actionBarTitleRes;
            this.clickHandler = handler;
        }
    }
}
