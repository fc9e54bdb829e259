/*
 * Lets the user page through stored sets, one per id, and apply the chosen set's icons and
 * wallpaper or clear the applied icons, then tells the launcher to reload. onCreate wires the
 * buttons and checks storage read permission. init runs then, or later from
 * onRequestPermissionsResult, and loads the id list that the pager adapter and the OK handler both
 * read. Each page is a PreviewFragment that builds its preview on a worker thread and posts it
 * back through a Handler. OK starts a worker thread for the current page's id and finishes the
 * activity without waiting for it.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.tahiti.model.ShortCutInfo;
import jp.obtenor.app.cocoppa.tahiti.util.Const;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.customviews.FragmentAdapter;
import jp.obtenor.app.customviews.LoopViewPager;
import jp.obtenor.app.customviews.ScaleImageView;

public class ShakeActivity extends FragmentActivity implements View.OnClickListener {
    private LoopViewPager mViewPager;

    private Button mCancelButton;
    private Button mOKButton;
    private CheckBox mClearCheckBox;

    /**
     * Ids shown by the pager, one per page; stays null until init runs, which the OK handler
     * checks for.
     */
    private List<Long> mHsIdList;

    /**
     * Mirrors the clear checkbox; the OK worker thread reads it to choose clearing over applying.
     */
    private boolean mIsClear = false;

    /**
     * Preferences key that records that the coach dialog has already been shown.
     */
    private static final String COACH_KEY = "_tahiti_coach_dialog_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        getActionBar().hide();

        ISAIUtil.setIsPreviewSetting(true);

        mClearCheckBox = (CheckBox) findViewById(R.id.shake_clear_checkbox);
        mClearCheckBox.setOnClickListener(this);

        mCancelButton = (Button) findViewById(R.id.shake_cancel_button);
        mCancelButton.setOnClickListener(this);

        mOKButton = (Button) findViewById(R.id.shake_ok_button);
        mOKButton.setOnClickListener(this);

        mViewPager = (LoopViewPager) findViewById(R.id.shake_viewPager);

        // When permission still has to be requested this returns false, and init waits for
        // onRequestPermissionsResult.
        if(isStoragePermissionGranted()){
            init();
        }
    }

    private void init(){
        mHsIdList = ISAIUtil.getHsIdList();

        // A two-entry list is doubled, so ids [a, b] become [a, b, a, b] and the pager shows four
        // pages; other sizes are kept as they are.
        if(mHsIdList.size() == 2){
            mHsIdList.addAll(mHsIdList);
        }

        // size is taken after the doubling, and the arrow listener below wraps with it.
        int size = mHsIdList.size();
        if(size > 0) {
            PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(adapter);

            // The arrows and the coach dialog only appear when there is more than one page to move
            // between.
            if(size > 1) {
                ImageView prev = (ImageView) findViewById(R.id.shake_prev);
                ImageView next = (ImageView) findViewById(R.id.shake_next);
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.shake_prev) {
                            // Previous wraps from the first page to the last: with size 4, item 0
                            // goes to 3; next uses modulo, so item 3 goes to 0.
                            int prevItem = mViewPager.getCurrentItem() - 1;
                            if (prevItem < 0) prevItem = size - 1;
                            mViewPager.setCurrentItem(prevItem);
                        } else {
                            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % size);
                        }
                    }
                };
                prev.setOnClickListener(listener);
                next.setOnClickListener(listener);

                // The flag is saved as soon as the dialog is shown, not when it is dismissed, and
                // any exception here is caught so setup carries on.
                try {
                    // 初回のみCOACHを表示する
                    if(!isDoneCoach()) {
                        new CoachDialog(this).show();
                        setCoachDone();
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // With no ids there is no adapter, so OK is rebound to only finish; this replaces the
            // activity-wide listener set in onCreate.
            mOKButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before init continues.
     */
    private static final void setCoachDone() {
        SharedPreferences pref = MyApplication.getPrefs();
        Editor editor = pref.edit();
        editor.putBoolean(COACH_KEY, true);
        editor.commit();
    }

    private static final boolean isDoneCoach() {
        SharedPreferences pref = MyApplication.getPrefs();
        return pref.getBoolean(COACH_KEY, false);
    }

    @Override
    public void onClick(View view) {
        if(view == mCancelButton){
            finish();
        } else if(view == mOKButton) {
            // Null when init never ran, for example when storage permission was not granted.
            if(mHsIdList == null){
                finish();
                return;
            }
            // The id is read on the UI thread before the worker starts, so it belongs to the page
            // showing when OK was tapped.
            final long mHsId = mHsIdList.get(mViewPager.getCurrentItem());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(!mIsClear) {
                        ArrayList<ShortCutInfo> recommendList = ISAIUtil.getRecommendIconList(mHsId, ISAIUtil.getAllIconList(ISAIUtil.CONTENT_URI_FAVORITES_NONOTIFY));
                        int iconNum = 0;
                        String restrictedPackage = "";

                        // For every recommended icon, each PACKAGE_LIST entry is tested as a
                        // substring of its package name; if several match, the last one wins.
                        for (int i = 0; i < recommendList.size(); i++) {
                            boolean restricted = false;
                            for (int j = 0; j < Const.PACKAGE_LIST.length; j++) {
                                if (recommendList.get(i).packageName.contains(Const.PACKAGE_LIST[j])) {
                                    // packageNameがリストに含まれていたばあい
                                    restricted = true;
                                    restrictedPackage = Const.PACKAGE_LIST[j];
                                }
                            }

                            // Only unrestricted icons advance the counter, so icons A (plain), B
                            // (restricted), C (plain) load icon0, B's matching list entry, and
                            // icon1.
                            if (!restricted) {
                                // 制限のないアイコンは連番の名前で画像を取得
                                recommendList.get(i).iconBitmap = ISAIUtil.getBitmapFromStorage("icon" + iconNum, mHsId);
                                iconNum++;
                            } else {
                                // 制限のあるアイコンはpackage名を用いて画像を取得
                                recommendList.get(i).iconBitmap = ISAIUtil.getBitmapFromStorage(restrictedPackage, mHsId);
                            }
                        }

                        Bitmap background = ISAIUtil.getBitmapFromStorage("cocoppawp", mHsId);

                        // The canvas is screen width by the wallpaper manager's desired minimum
                        // height.
                        int wpWidth = MyApplication.getScreenWidth(ShakeActivity.this);
                        int wpHeight = WallpaperManager.getInstance(ShakeActivity.this).getDesiredMinimumHeight();

                        Bitmap wallpaper = Bitmap.createBitmap(wpWidth, wpHeight, Bitmap.Config.ARGB_8888);
                        System.out.printf("ISAI!!!!! (%d,%d)\n", wpWidth, wpHeight);
                        Canvas canvas = new Canvas(wallpaper);
                        // The canvas is filled black first, then the background is stretched over
                        // the whole canvas without keeping its aspect ratio.
                        canvas.drawColor(0xff000000);
                        canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(0, 0, wpWidth, wpHeight), null);

                        if (recommendList != null && wallpaper != null) {
                            ISAIUtil.changeHs(ShakeActivity.this, recommendList, wallpaper);
                        }
                    } else {
                        // With the checkbox set, icons are cleared instead and no wallpaper is
                        // built.
                        ISAIUtil.clearAllIson();
                    }

                    // Both branches end with a launcher reload broadcast so the home screen picks
                    // up the change.
                    Intent intent = new Intent("com.lge.launcher2.FORCERELOAD_HOME");
                    sendBroadcast(intent);

                }
            }).start();
            // The activity finishes at once; the worker thread keeps running and still uses the
            // activity as its context.
            finish();
        } else if(view == mClearCheckBox){
            if(mClearCheckBox.isChecked()){
                mIsClear = true;
            } else {
                mIsClear = false;
            }
        }
    }

    /**
     * Supplies one PreviewFragment per entry of mHsIdList, so the page count equals the list size,
     * doubled case included.
     */
    private class PreviewPagerAdapter extends FragmentAdapter {

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mHsIdList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PreviewFragment.init(mHsIdList.get(position));
        }
    }

    /**
     * One preview page; its id travels in the arguments bundle, so it survives the fragment being
     * recreated.
     */
    public static class PreviewFragment extends Fragment {
        private long mHsId;
        private Bitmap mBitmap;

        /**
         * Created in onCreate on the main thread, so runnables posted from the loader thread
         * update the view there.
         */
        private Handler mHandler;

        public static PreviewFragment init(long hsId) {
            PreviewFragment pf = new PreviewFragment();
            Bundle args = new Bundle();
            args.putLong("id", hsId);
            pf.setArguments(args);
            return pf;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mHandler = new Handler();
            mHsId = getArguments().getLong("id");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frameLayout = new FrameLayout(getActivity());
            // The frame is a fixed 1920 pixels tall whatever the screen size, with the image
            // centred inside it.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1920));

            ScaleImageView imageView = new ScaleImageView(getActivity());
            imageView.setOnTouchListener(null);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            frameLayout.addView(imageView, lp);

            setImage(imageView);

            return frameLayout;
        }

        private void setImage(final ImageView imageView) {
            // A bitmap built earlier is reused when the view is recreated, so the preview is not
            // built again.
            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // If the storage directory is missing nothing is built and mBitmap stays
                        // null, so the view gets no image.
                        File dir = new File(ISAIUtil.ISAI_DIR_PATH);
                        if (dir.exists()) {
                            ArrayList<ShortCutInfo> previewItemList = ISAIUtil
                                    .getPreviewList(mHsId, ISAIUtil.getAllIconList(ISAIUtil.CONTENT_URI_FAVORITES_NONOTIFY));
                            mBitmap = ISAIUtil.createPreview(ISAIUtil.getBitmapFromStorage("cocoppawp", mHsId), previewItemList);
                        }
                        // The result is posted back to the main thread, since views may only be
                        // changed there.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                imageView.setImageBitmap(mBitmap);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * 外部ストレージの読み込みPermissionをチェック
     * 設定済みなら処理を継続。未設定ならDialogを表示。
     */

    private boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; a denial or an empty result from a cancelled prompt
        // leaves init unrun, so there are no pages and OK just finishes.
        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            init();
        }
    }

    /**
     * Full-screen overlay with no dimming that closes on the first touch of its frame.
     */
    public static class CoachDialog extends Dialog{
        public CoachDialog(Context context){
            super(context, R.style.DialogFullscreen);
            this.setContentView(R.layout.dialog_coach_isai);
            View view = this.findViewById(R.id.coach_frame);
            view.setOnTouchListener(new OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CoachDialog.this.dismiss();
                    // Returning false dismisses the dialog without consuming the touch.
                    return false;
                }
            });

            // Dimming is turned off both by clearing the flag and by a zero dimAmount, and the
            // window is stretched to fill the screen.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.0f;
            this.getWindow().setAttributes(lp);
        }
    }
}
