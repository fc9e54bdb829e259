/*
 * Applies a home screen theme that arrives as a JSON extra. It parses the JSON into a homescreen
 * model, then on a worker thread downloads each icon and the wallpaper into storage directories
 * while a progress dialog advances. A preview dialog then hands the JSON to
 * BackupManager.applyHomeScreen and broadcasts a download record. The "key_from_ccphplus" extra
 * picks the order: in that flow the preview comes first and downloading starts on Apply; otherwise
 * downloading runs first and the preview follows. A completion broadcast, caught by
 * CompletionReceiver, closes the waiting dialog and offers a confirmation that opens the launcher
 * home. When the home screen count setting equals 10, only a notice is shown.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.customwallpaper.crop.CropImage;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.dialog.DownloadProgressDialog;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.themestore.api.ProgressController;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaHomescreen;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaIcon;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.LauncherUtil;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.util.UriRouter;

public class ApplyCocoPPaThemeActivity extends Activity {
    /**
     * Raw JSON from the intent, kept so the same text can be passed to
     * BackupManager.applyHomeScreen.
     */
    private String themeJson;
    private CocoPPaHomescreen homeScreen;
    /**
     * Separate list built in onCreate, before prepareAndRun sorts homeScreen.icons in place, so it
     * keeps the JSON order that sendDownloadRequest reads.
     */
    private List<CocoPPaIcon> iconList;
    private boolean fromCcphPlus = false;
    /**
     * Set by CompletionReceiver before it dismisses the preview, so the preview's onDismiss does
     * not finish the activity after a successful apply.
     */
    private boolean applyCompleted = false;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Whether this dialog is still showing doubles as the cancel flag that the download worker and
     * the post-download runnable check.
     */
    private DownloadProgressDialog downloadDialog;
    /**
     * Spinner shown while the theme is being applied; created in prepareAndRun and dismissed by
     * CompletionReceiver.
     */
    private ProgressDialog dialog;
    private CompletionReceiver receiver;
    /**
     * Kept so CompletionReceiver can close the preview in the ccphplus flow.
     */
    private DialogFragment applyFragment;
    private ConfirmDialog confirmDialog;
    private ProgressDialog loadingDialog;
    /**
     * Orders icons row by row: by y first, then by x within a row. For example (x=2,y=0) sorts
     * before (x=0,y=1), and (x=0,y=1) before (x=3,y=1).
     */
    public static Comparator<CocoPPaIcon> iconPositionComparator = new Comparator<CocoPPaIcon>() {
        public int compare(CocoPPaIcon first, CocoPPaIcon second) {
            if (second.y == first.y) {
                return first.x - second.x;
            }

            return first.y - second.y;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("cocoppa", "activity launch");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The receiver is registered before either branch runs, including the notice-only branch,
        // so onDestroy always has a registration to remove.
        receiver = new CompletionReceiver();
        IntentFilter receiverFilter = new IntentFilter("jp.obtenor.app.cocoppa.home.completeapplyhomescreen");
        receiverFilter.setPriority(999);
        registerReceiver(receiver, receiverFilter);

        int numScreens = LauncherPrefs.Settings.HomeScreenSettings
                .getNumHomeScreens(this);
        // With the setting at 10, nothing is parsed or downloaded; the notice's right button
        // finishes the activity.
        if (numScreens == 10) {
            try {
                ConfirmDialog2 fragment = ConfirmDialog2.newInstance(getString(R.string.apply_coco_ppa_theme_activity_fragment),
                        getString(R.string.gesture_pref_activity_btn_ok),
                        false,
                        new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onRightClick() {
                        finish();
                    }

                    @Override
                    public void onCenterClick() {
                    }

                    @Override
                    public void onLeftClick() {
                    }
                });
                // Not cancelable, so the right button is the only way to close the notice.
                fragment.setCancelable(false);
                fragment.show(getFragmentManager(), "dialog");
            } catch (Exception e) {

            }
        } else {

            Intent intent = getIntent();
            themeJson = intent.getStringExtra("key_cocoppa_theme_json");
            fromCcphPlus = intent.getBooleanExtra("key_from_ccphplus", false);
            AppLog.debug("cocoppa_json", themeJson);
            Gson gson = new Gson();
            homeScreen = gson.fromJson(themeJson, CocoPPaHomescreen.class);
            // new ArrayList copies the list of references, so later sorting of homeScreen.icons
            // leaves this order untouched.
            iconList = new ArrayList<CocoPPaIcon>(homeScreen.icons);
            imageLoader = ImageLoader.getInstance();
            // Disk caching without memory caching means the preview image fetched here is read
            // back from disk when the preview displays it with the same options.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            loadingDialog = StoreApi.createProgressDialog(this);

            // In this flow only the preview image is fetched now. All three outcomes open the
            // preview, so a failed image still lets the user continue.
            if (fromCcphPlus) {
                loadingDialog.show();
                imageLoader.loadImage(homeScreen.homeScreenImage, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showApplyDialog();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        showApplyDialog();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showApplyDialog();
                    }
                });
            } else {
                // In this flow every icon and the wallpaper are downloaded first, and only then is
                // the preview image fetched and the preview shown.
                prepareAndRun(new Runnable() {
                    @Override
                    public void run() {
                        imageLoader.loadImage(homeScreen.homeScreenImage, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // downloadDialog may already be gone if the activity is finishing, so a
                                // failed dismiss is ignored and the dialog is still shown.
                                try {
                                    downloadDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showApplyDialog();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Failure and cancel reuse the success path with a null bitmap.
                                // The bitmap is not read there, so the outcome is the same.
                                onLoadingComplete(imageUri, view, null);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                onLoadingComplete(imageUri, view, null);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Shows the download progress dialog and runs the downloads on a new thread. It then posts
     * runnable through a Handler made here, so runnable runs on the thread that called this
     * method; both callers are on the main thread. If the worker returns early on cancel, runnable
     * is never posted.
     */
    private void prepareAndRun(Runnable runnable) {
        downloadDialog = new DownloadProgressDialog(ApplyCocoPPaThemeActivity.this, true);
        downloadDialog.setCanceledOnTouchOutside(false);
        final ProgressController controller = new ProgressController();
        controller.dialog = downloadDialog;
        // Cancelling dismisses downloadDialog, which the worker reads as its stop signal, and
        // finishes the activity.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                controller.setLoading(true);
                ApplyCocoPPaThemeActivity.this.finish();
            }
        });
        controller.show();

        // Created now but shown only once the apply step starts; cancelling it finishes the
        // activity.
        dialog = StoreApi.createProgressDialog(ApplyCocoPPaThemeActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ApplyCocoPPaThemeActivity.this.finish();
            }
        });

        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Emptying the icons directory first keeps icons from an earlier theme out of this
                // one. The sort then fixes the download order row by row.
                FileUtils.clearDirectory(StoragePaths.getCocoppaIconsDir());
                FileUtils.makeDirectory(StoragePaths.getCocoppaIconsDir());
                Collections.sort(homeScreen.icons, iconPositionComparator);

                List<CocoPPaIcon> icons = homeScreen.icons;
                // Starts at 1 to reserve a progress step for the wallpaper. For example, 10 icons
                // of which 4 have an image URL give size 5.
                int size = 1;
                for (int i = 0; i < icons.size(); i++) {
                    if (!TextUtils.isEmpty(icons.get(i).iconImage)) size++;
                }

                for (int i = 0; i < icons.size(); i++) {
                    // Cancelling dismisses downloadDialog, so this check stops the worker. The return
                    // also skips posting the runnable, so nothing is applied after a cancel.
                    if (!downloadDialog.isShowing()) return;
                    // Progress is sent as a percentage in the message code. For example, i=2 with
                    // size 5 gives 40.
                    controller.handler.sendEmptyMessage((int) ((float) i / size * 100.0f));
                    if (!TextUtils.isEmpty(icons.get(i).iconImage)) {
                        // The name joins x and y as digits, for example x=2, y=3 gives "23.png".
                        // Icons without an image URL are skipped and produce no file.
                        String filename = StoragePaths.getCocoppaIconsDir() + "/" + icons.get(i).x + "" + icons.get(i).y + ".png";
                        // Each icon is saved as a rounded PNG, using the pixel size read from a
                        // dimension resource.
                        StoreApi.saveRoundedImage(icons.get(i).iconImage, filename, Bitmap.CompressFormat.PNG,
                                getResources().getDimensionPixelSize(R.dimen.apply_coco_ppa_theme_activity));
                    }
                }
                // Marks the icons as done before the wallpaper step. With size 5 this sends
                // (4/5)*100 = 80.
                controller.handler.sendEmptyMessage((int) ((float) (size - 1) / size * 100.0f));

                // The wallpaper directory is emptied the same way. The raw download is also kept
                // as temp_wall.pic, which the crop button later passes to CropImage.
                FileUtils.clearDirectory(StoragePaths.getCocoppaWallpaperDir());
                FileUtils.makeDirectory(StoragePaths.getCocoppaWallpaperDir());
                String filename = StoragePaths.getCocoppaWallpaperDir() + "/" + "wall0.png";
                File file = new File(StoragePaths.getTmpWallpaperDir(), "temp_wall.pic");

                try {
                    // Cancel is checked before the network fetch and again after it, so a cancel
                    // during the download writes nothing.
                    if (!downloadDialog.isShowing()) return;
                    URL url = new URL(homeScreen.wallpaperImage);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    Bitmap bitmap;
                    try {
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream in = conn.getInputStream();
                        try {
                            // If decodeStream returns null, the compress call below throws. The
                            // catch absorbs it, no wallpaper is written, and the runnable is still
                            // posted.
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (!downloadDialog.isShowing()) return;

                    // The full-size download is written as JPEG at quality 90 to the temp file.
                    FileOutputStream fos = new FileOutputStream(file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    fos.write(bos.toByteArray());
                    fos.close();

                    LauncherPrefs.Settings.HomeScreenSettings
                            .isWallpaperScrolling(ApplyCocoPPaThemeActivity.this);
                    LauncherPrefs.Settings.HomeScreenSettings
                            .isWallpaperMultiMode(ApplyCocoPPaThemeActivity.this);
                    // The available screen size sets the aspect ratio for the center crop below.
                    int screenWidth = LauncherPrefs.Settings.HomeScreenSettings
                            .getAvailableX(ApplyCocoPPaThemeActivity.this);
                    int screenHeight = LauncherPrefs.Settings.HomeScreenSettings
                            .getAvailableY(ApplyCocoPPaThemeActivity.this);

                    int bWidth = bitmap.getWidth();
                    int bHeight = bitmap.getHeight();

                    // Center-crop the wallpaper to the screen's aspect ratio
                    int newWidth = -1;
                    int newHeight = -1;
                    Rect rect = null;
                    // If the screen is taller than the image, the sides are trimmed; otherwise top
                    // and bottom are. Example with a 1080x1920 screen (ratio 1.777): a 1000x1000
                    // image gets newWidth 562 and source rect x from 219 to 781. A 1000x2000 image
                    // (ratio 2) gets newHeight 1777 and rect y from 111 to 1888.
                    if ((float) screenHeight / screenWidth > (float) bHeight / bWidth) {
                        newWidth = (int) (bHeight / ((float) screenHeight / screenWidth));
                        rect = new Rect((bWidth - newWidth) / 2, 0, (bWidth - newWidth) / 2 + newWidth, bHeight);
                        newHeight = bHeight;
                    } else {
                        newHeight = (int) ((float) screenHeight / screenWidth * bWidth);
                        rect = new Rect(0, (bHeight - newHeight) / 2, bWidth, (bHeight - newHeight) / 2 + newHeight);
                        newWidth = bWidth;
                    }

                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    // The target is the same size as the source rect, so the crop is copied at 1:1
                    // scale without resizing.
                    Bitmap rotated = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rotated);
                    canvas.drawBitmap(bitmap, rect, new Rect(0, 0, newWidth, newHeight), paint);

                    // JPEG data goes into wall0.png, the file onActivityResult later overwrites
                    // with the user's crop.
                    fos = new FileOutputStream(filename);
                    bos = new ByteArrayOutputStream();
                    rotated.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    fos.write(bos.toByteArray());
                    fos.close();

                    // Recycling frees the pixel memory of both bitmaps once the file is written.
                    rotated.recycle();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }

                // Reached after a wallpaper failure as well, so the preview or apply step still
                // follows. A cancel return skips this.
                controller.handler.sendEmptyMessage(100);
                handler.post(runnable);
            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("cocoppa", String.valueOf(resultCode) + ":" + String.valueOf(requestCode));
        if (RESULT_OK == resultCode) {
            if (100 == requestCode) {
                try {
                    String origFileName = data.getStringExtra("image-path");
                    if (origFileName != null) {
                        // This resolves to the same wall0.png path that prepareAndRun writes.
                        File wallpaper = new File(StoragePaths.getCocoppaWallpaperDir(), "/wall" + 0 + ".png");
                        FileUtils.copyFile(origFileName, wallpaper.getCanonicalPath());
                        // Order matters: the cropped wallpaper is copied before applyHomeScreen
                        // runs, so the applied theme picks up the user's crop.
                        sendDownloadRequest();
                        BackupManager.applyHomeScreen(this, themeJson);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            showApplyDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try so an unregister error is only logged and does not break destruction.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the preview as an anonymous dialog fragment; the annotation silences lint's
     * rule on such fragments. Its buttons and labels depend on fromCcphPlus, and a reference is
     * kept in applyFragment.
     */
    @SuppressLint("ValidFragment")
    private void showApplyDialog() {
        DialogFragment fragment = new BaseDialogFragment() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                dialog.setContentView(R.layout.apply_coco_ppa_theme_activity);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                title.setText(getString(fromCcphPlus
                        ? R.string.apply_coco_ppa_theme_activity
                        : R.string.apply_coco_ppa_theme_activity_2));
                TextView right = (TextView) dialog.findViewById(R.id.right);
                // In the ccphplus flow the right button opens the homescreen detail URI with
                // clear_history=1 and finishes.
                if (fromCcphPlus) {
                    right.setText(getString(R.string.apply_coco_ppa_theme_activity_right));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLog.debug("cocoppa", String.valueOf(homeScreen.hsId));
                            UriRouter.openUri(getActivity(), "default", "cocoppa://cocoppa/hs_detail?id="
                                    + String.valueOf(homeScreen.hsId)
                                    + "&clear_history=1");
                            ApplyCocoPPaThemeActivity.this.finish();
                        }
                    });
                } else {
                    // Otherwise the right button sends temp_wall.pic to CropImage, with aspect and
                    // output set to the available screen size. The result comes back to
                    // onActivityResult with code 100.
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File f = new File(StoragePaths.getTmpWallpaperDir(), "temp_wall.pic");

                            int x = LauncherPrefs.Settings.HomeScreenSettings
                                    .getAvailableX(ApplyCocoPPaThemeActivity.this);
                            int y = LauncherPrefs.Settings.HomeScreenSettings
                                    .getAvailableY(ApplyCocoPPaThemeActivity.this);

                            Intent i = new Intent(ApplyCocoPPaThemeActivity.this, CropImage.class);
                            i.putExtra("image-path", f.getPath());
                            i.putExtra("scale", true);
                            i.putExtra("aspectX", x);
                            i.putExtra("aspectY", y);
                            i.putExtra("outputX", x);
                            i.putExtra("outputY", y);
                            i.putExtra("wallpaper_mode", 2);

                            getActivity().startActivityForResult(i, 100);
                            // The activity stays open after this dismiss because onDismiss
                            // finishes only in the ccphplus flow, so the crop result can still
                            // arrive.
                            dismiss();
                        }
                    });
                }

                View container = dialog.findViewById(R.id.container);
                container.setVisibility(View.VISIBLE);

                ClickableImageView image = (ClickableImageView) dialog.findViewById(R.id.image_4);
                // Clearing the touch listener makes the preview image display-only.
                image.setOnTouchListener(null);
                // Same options as the earlier load, so the disk-cached image is reused.
                imageLoader.displayImage(homeScreen.homeScreenImage, image, options);

                Button apply = (Button) dialog.findViewById(R.id.home_settings_dialog);
                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In the ccphplus flow, Apply starts the downloads. The preview stays open
                        // until CompletionReceiver closes it, and applyCompleted keeps onDismiss
                        // from finishing.
                        if (fromCcphPlus) {
                            prepareAndRun(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs only if downloadDialog is still showing, meaning the
                                        // download was not cancelled.
                                        if (downloadDialog.isShowing()) {
                                            downloadDialog.dismiss();
                                            sendDownloadRequest();
                                            BackupManager.applyHomeScreen(getActivity(), themeJson);
                                            try {
                                                ApplyCocoPPaThemeActivity.this.dialog.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // In the other flow the files are already downloaded, so Apply sends
                            // the record and applies at once.
                            sendDownloadRequest();
                            BackupManager.applyHomeScreen(getActivity(), themeJson);
                            dismiss();
                            try {
                                ApplyCocoPPaThemeActivity.this.dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                if(fromCcphPlus) {
                    // Same view id as the Apply button, so this relabels Apply for the ccphplus
                    // flow.
                    Button left = (Button) dialog.findViewById(R.id.home_settings_dialog);
                    left.setText(getString(R.string.apply_coco_ppa_theme_activity_left));
                }

                View cancel = dialog.findViewById(R.id.cancel);
                // The cancel button is hidden in the ccphplus flow; there the fragment stays
                // cancelable, and dismissing it finishes through onDismiss.
                if (fromCcphPlus) {
                    cancel.setVisibility(View.GONE);
                } else {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                            ApplyCocoPPaThemeActivity.this.finish();
                        }
                    });
                }
                return dialog;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A ccphplus preview closed before completion, by back or by outside touch, ends
                // the activity; after completion it does not.
                if (fromCcphPlus) {
                    if (!applyCompleted) {
                        ApplyCocoPPaThemeActivity.this.finish();
                    }
                }
            }
        };

        // Outside the ccphplus flow the preview can only be closed through its buttons.
        if (!fromCcphPlus) {
            fragment.setCancelable(false);
        }

        try {
            if (fromCcphPlus) {
                // The loading spinner from onCreate is closed just before the preview replaces it.
                loadingDialog.dismiss();
            }
            fragment.show(getFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyFragment = fragment;
    }


    /**
     * Receives the completion broadcast. It closes the apply spinner, shows a confirmation whose
     * confirm button opens the launcher home, and records an analytics event.
     */
    public class CompletionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Must be set before applyFragment.dismiss below, so the preview's onDismiss sees
                // it and does not finish the activity.
                applyCompleted = true;
                dialog.dismiss();
                AppLog.debug("cocoppa theme", "applycomplete");
                confirmDialog = new ConfirmDialog(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        // In the ccphplus flow the confirmation is dismissed and, after a 500 ms
                        // sleep on a background thread, the home intent is started on the main
                        // thread through the handler. The activity is not finished on this path.
                        if (fromCcphPlus) {
                            confirmDialog.dismiss();
                            final Handler handler = new Handler();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ThemerPrefs.setMoveLastScreen(true);
                                            Intent i = new Intent(Intent.ACTION_MAIN);
                                            i.addCategory(Intent.CATEGORY_HOME);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // In the other flow the activity finishes, then the move-last-screen
                            // flag is set and the home intent is started.
                            finish();
                            ThemerPrefs.setMoveLastScreen(true);
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                });
                confirmDialog.show(getFragmentManager(), "dialog");
                if (fromCcphPlus) {
                    applyFragment.dismiss();
                }

                // The event and label strings are sent as written, with the label chosen by
                // fromCcphPlus and hsId as the value.
                AnalyticsTracker.sendEventWithLabel(ApplyCocoPPaThemeActivity.this,
                        "設置完了",
                        fromCcphPlus
                                ? "CocoPPaホーム画面"
                                : "CocoPPaホーム画面(CocoPPa経由)",
                        String.valueOf(homeScreen.hsId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a background thread, broadcasts an "Hs/Download" request with the homescreen and
     * wallpaper ids and three parallel arrays. Only icons with an image URL are included, in
     * iconList's JSON order, so ids[i], names[i] and packageNames[i] describe the same icon.
     */
    private void sendDownloadRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent downloadIntent = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
                downloadIntent.putExtra("key_api", "Hs/Download");
                downloadIntent.putExtra("key_hs_id", homeScreen.hsId);
                downloadIntent.putExtra("key_wp_id", homeScreen.wpId);
                List<CocoPPaIcon> list = new ArrayList<CocoPPaIcon>();
                for (int i = 0; i < iconList.size(); i++) {
                    if (!TextUtils.isEmpty(iconList.get(i).iconImage)) {
                        list.add(iconList.get(i));
                    }
                }
                long[] ids = new long[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    ids[i] = list.get(i).id;
                }
                String[] packageNames = new String[list.size()];
                String[] names = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    String name = LauncherUtil.getAppLabel(ApplyCocoPPaThemeActivity.this, list.get(i).packageName);
                    // An empty label blanks both the package and name entries, so the arrays stay
                    // the same length. For example, icons A (has image), B (no image) and C (has
                    // image, empty label) give ids [A, C], names [labelA, ""] and packages [pkgA,
                    // ""].
                    if (TextUtils.isEmpty(name)) {
                        packageNames[i] = "";
                        names[i] = "";
                    } else {
                        packageNames[i] = list.get(i).packageName;
                        names[i] = name;
                    }
                }
                downloadIntent.putExtra("key_icon_ids", ids);
                downloadIntent.putExtra("key_icon_titles", names);
                downloadIntent.putExtra("key_package_names", packageNames);
                sendBroadcast(downloadIntent);
            }
        }).start();
    }
}
