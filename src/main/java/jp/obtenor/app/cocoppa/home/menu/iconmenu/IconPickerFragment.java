/*
 * Serves as the first pager page of the icon-change screen and offers up to three replacement
 * icons: the target app's own activity icon, the current theme's icon for the resolved action, and
 * a bundled placeholder image. Each choice copies its bitmap into the hosting IconDesignActivity,
 * calls applySelectedBitmap and records the source. The fragment reads item, fromDrawer,
 * actionName and targetPackage from that activity, so it only works hosted there. A choice whose
 * image cannot be found is hidden rather than shown empty.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

public class IconPickerFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.icon_picker_fragment_root_view, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding waits until onActivityCreated, when the activity's onCreate has set the fields
        // read here and rootView is inflated.
        bindIcons();
    }

    private void bindIcons() {
        final ClickableImageView defaultIcon = (ClickableImageView) rootView.findViewById(R.id.icon_default);
        final ClickableImageView themeIcon = (ClickableImageView) rootView.findViewById(R.id.icon_themestore);
        final ClickableImageView cameraIcon = (ClickableImageView) rootView.findViewById(R.id.icon_camera);

        // The default icon may be any drawable, so it is converted through
        // IntentUtil.drawableToBitmap, unlike the theme icon below.
        defaultIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IconDesignActivity) getActivity()).selectedBitmap = IntentUtil.drawableToBitmap(defaultIcon.getDrawable());
                ((IconDesignActivity) getActivity()).applySelectedBitmap();
                ((IconDesignActivity) getActivity()).selectedSource = 1L;
                ((IconDesignActivity) getActivity()).selectedSourceState = 1;
            }
        });

        // The cast holds because this choice stays visible only after a BitmapDrawable has been
        // set on it further down.
        themeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IconDesignActivity) getActivity()).selectedBitmap = ((BitmapDrawable) themeIcon.getDrawable()).getBitmap();
                ((IconDesignActivity) getActivity()).applySelectedBitmap();
                ((IconDesignActivity) getActivity()).selectedSource = 2L;
                ((IconDesignActivity) getActivity()).selectedSourceState = 1;
            }
        });

        // The third choice always supplies the bundled null_img bitmap.
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IconDesignActivity) getActivity()).selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.null_img);
                ((IconDesignActivity) getActivity()).applySelectedBitmap();
                ((IconDesignActivity) getActivity()).selectedSource = 3L;
                ((IconDesignActivity) getActivity()).selectedSourceState = 1;
            }
        });

        ItemInfo item = ((IconDesignActivity) getActivity()).item;
        boolean fromDrawer = ((IconDesignActivity) getActivity()).fromDrawer;

        Drawable d = null;
        PackageManager packageManager = getActivity().getPackageManager();
        // Drawer items never resolve a default icon, so d stays null and the default box is hidden
        // below.
        if (!fromDrawer) {
            try {
                Intent shortcut = Intent.parseUri(item.intentUri, 0);
                DebugLog.debug("intent", item.intentUri);
                // Plain shortcuts use their component's activity icon. Alliance shortcuts look up
                // a flattened component name stored in ThemerPrefs under the APP_OPEN_NAME value,
                // and a failure there just leaves d null.
                if (!item.intentUri.contains("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ALLIANCE_NAME")) {
                    d = packageManager.getActivityIcon(shortcut.getComponent());
                } else {
                    try {
                        d = packageManager.getActivityIcon(ComponentName.unflattenFromString(
                                ThemerPrefs.getStringPref(shortcut.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME"))));
                    } catch (Exception e) {}
                }

                defaultIcon.setImageDrawable(d);
            } catch (Exception e) {
                rootView.findViewById(R.id.icon_default_box).setVisibility(View.GONE);
                DebugLog.debug("error", e.toString());
            }
        }

        // The default box is also hidden when the activity found no target package, as with this
        // app's own action shortcuts, even if an icon was loaded.
        if (d == null || TextUtils.isEmpty(((IconDesignActivity) getActivity()).targetPackage)) {
            rootView.findViewById(R.id.icon_default_box).setVisibility(View.GONE);
        }

        BitmapDrawable drawable = null;
        try {
            String actionName = ((IconDesignActivity) getActivity()).actionName;
            if (!TextUtils.isEmpty(actionName)) {
                ((IconDesignActivity) getActivity()).actionType = actionName;
                if (actionName.startsWith("ccpl_action_alliance")) {
                    ((IconDesignActivity) getActivity()).actionType = "ccpl_action_generic1";
                }

                String currentTheme = ThemerPrefs.getCurrentTheme();
                // The current theme's cached copy sits under the theme cache directory in a folder
                // named after the theme, with config.json at its root and icon files under
                // assets/icons.
                String path = StoragePaths.getThemeCacheDir() + "/" + currentTheme;
                String jsonPath = path + "/config.json";
                File file = new File(jsonPath);
                FileReader reader = new FileReader(file);
                Gson gson = new Gson();
                ThemeConfigMeta config;
                // The reader is closed even when Gson fails; the failure then reaches the outer
                // catch, which hides the theme box.
                try {
                    config = gson.fromJson(reader, ThemeConfigMeta.class);
                } finally {
                    reader.close();
                }

                String assetName = null;
                // Scans every icon entry without stopping, so when several entries share the
                // action the last one's file is used; with no match, assetName stays null.
                for (int i = 0; i < config.icons.size(); i++) {
                    if (config.icons.get(i).action.equals(actionName)) {
                        assetName = config.icons.get(i).file;
                    }
                }
                String assetPath = path + "/" + "assets/icons/" + assetName;

                DebugLog.debug("intent", assetPath);
                file = new File(assetPath);
                // A missing asset file leaves drawable null, and the check below then hides the
                // theme choice.
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    themeIcon.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            rootView.findViewById(R.id.icon_themestore_box).setVisibility(View.GONE);
            DebugLog.debug("errorr", e.toString());
        }

        if (drawable == null) {
            rootView.findViewById(R.id.icon_themestore_box).setVisibility(View.GONE);
        }
    }

}
