/*
 * Decides whether to show a one-time guide popup for hot search creation, based on the items the
 * user has viewed. Each qualifying icon or wallpaper item is recorded in shared preferences as a
 * JSON list. Once that list holds at least 8 distinct icon ids and 1 wallpaper id, show opens the
 * popup with the whole list. It then sets a done flag, so the popup never appears again. Records
 * keep accumulating across calls even while the threshold is not met.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.dialog.HsGuidePopupDialogFragment;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsGuidePopUpParams;
import jp.obtenor.app.cocoppa.util.Logger;

public class HsGuidePopUpHelper {

    /*----------------------------------------------------------------------*/
    public static final void show(FragmentManager manager, String type, long itemId, String imageUrl, String searchWord) {
        // 一度出たらもう出ない
        if (isPopUpDone())
            return;

        // A null result means the item did not qualify or the thresholds are not yet met, and
        // nothing is shown.
        ArrayList<HsGuidePopUpParams> tmpParamsList = HsGuidePopUpHelper.buildPopUpParams(type, itemId, imageUrl, searchWord);

        if (tmpParamsList != null)
        {
            HsGuidePopupDialogFragment.newInstance(tmpParamsList).show(manager, "");
            HsGuidePopUpHelper.markPopUpDone();     //このガイドをもう一回見ることはない
        }
    }

    /*----------------------------------------------------------------------*/
    private static ArrayList<HsGuidePopUpParams> buildPopUpParams(String type, long itemId, String imageUrl, String searchWord) {
        ArrayList<HsGuidePopUpParams> list = null;
        Logger.logError(type, imageUrl, searchWord);
        // Only targeted items are recorded. Each item is saved once per id and type pair, so
        // viewing the same item again leaves the stored list unchanged.
        if (isPopUpTarget(type, searchWord)) {
            HsGuidePopUpParams params = new HsGuidePopUpParams();
            params.type = type;
            params.id = itemId;
            params.imageUrl = imageUrl;


            list = loadParams();
            boolean check = containsParams(list, params);
            if (!check) {
                list.add(params);
                HsGuidePopUpHelper.saveParams(list);
            }

            ArrayList<Long> iconItemIds = new ArrayList<Long>();
            ArrayList<Long> wpItemIds = new ArrayList<Long>();

            collectIds(list, iconItemIds, wpItemIds);
            Logger.logError(iconItemIds.size(), wpItemIds.size());
            // Example: nine stored icons with distinct positive ids plus one wallpaper pass the
            // check; eight icons and no wallpaper return null, even though the list was still
            // saved.
            if (iconItemIds.size() >= 8 && wpItemIds.size() >= 1) {

            } else {
                // どれかが不足
                // アイコン8個以上、壁紙1個以上
                list = null;
            }
        }
        return list;
    }

/*----------------------------------------------------------------------*/
    private static void collectIds(ArrayList<HsGuidePopUpParams> allList,
                                   ArrayList<Long> iconItemIds,
                                   ArrayList<Long> wpItemIds) {
        // すべてのarrayList
        for(HsGuidePopUpParams params : allList) {
            // Entries with a non-positive id or no image URL are not counted. Entries of other
            // types go into a throwaway list, and a repeated id is counted once per type.
            if ( params.id > 0 && !TextUtils.isEmpty(params.imageUrl) ) {
                ArrayList<Long> itemIds;
                if( "icon".equals(params.type))
                {
                    itemIds = iconItemIds;
                }
                else if( "wp".equals(params.type))
                {
                    itemIds = wpItemIds;
                }
                else
                {
                    itemIds = new ArrayList<Long>();
                }

                if(!itemIds.contains(params.id)) itemIds.add(params.id);
            }
        }
    }


/*----------------------------------------------------------------------*/
/**
 * ポップアップの対象か判定する
 * @param searchWord wallpaperの時だけ有効
 */
    private static boolean isPopUpTarget(String type, String searchWord) {
        // Icons always qualify; wallpapers qualify only when searchWord is exactly "960" or
        // "1136". For example, ("wp", "640") and ("other", "960") both return false.
        return
                (("wp".equals(type)) || ("icon".equals(type)))
                        && (!"wp".equals(type) || "960".equals(searchWord) || "1136".equals(searchWord));
    }
/*----------------------------------------------------------------------*/
    private static boolean containsParams(ArrayList<HsGuidePopUpParams> list,
                                          HsGuidePopUpParams copyImage) {
        boolean result = false;
        for(HsGuidePopUpParams param : list)
        {
            // Stored entries have a non-null type here, since buildPopUpParams saves only items
            // that pass isPopUpTarget.
            if( (param.id == copyImage.id) && param.type.equals(copyImage.type) ) {
                result = true;
                break;
            }
        }

        return result;
    }

    /*----------------------------------------------------------------------*/
    private static final void saveParams(ArrayList<HsGuidePopUpParams> paramsList) {
        Gson gson = new Gson();

        String json = gson.toJson(paramsList);
        Logger.logError(json);
        // commit writes synchronously, so the next loadParams already reads this list.
        MyApplication.getPrefs().edit()
                .putString("_prkey_hs_creation_guide_popup_", json)
                .commit();
    }

    /*----------------------------------------------------------------------*/
    private static final ArrayList<HsGuidePopUpParams> loadParams() {
        String json = MyApplication.getPrefs()
                .getString("_prkey_hs_creation_guide_popup_", "");

        ArrayList<HsGuidePopUpParams> paramsList;
        // An absent key yields an empty list, which is where the first call starts.
        if (TextUtils.isEmpty(json)) {
            paramsList = new ArrayList<HsGuidePopUpParams>();
        }
        else {
            Gson gson = new Gson();
            Type collection = new TypeToken<List<HsGuidePopUpParams>>() {}.getType();
            paramsList = gson.fromJson(json, collection);
        }

        return paramsList;
    }

    /*----------------------------------------------------------------------*/
    private static boolean isPopUpDone() {
        return MyApplication.getPrefs().getBoolean("_prkey_popup_done_", false);
    }

/*----------------------------------------------------------------------*/
    private static void markPopUpDone() {
        // The flag is set only after the dialog was shown, and isPopUpDone then stops every later
        // call at the top of show.
        MyApplication.getPrefs().edit()
                .putBoolean("_prkey_popup_done_", true)
                .commit();
    }
}
