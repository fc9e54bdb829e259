/*
 * Handles each intent on the IntentService worker thread: it marks the feature as active,
 * schedules the next run through Scheduler, and then acts on the preview flag. With preview off,
 * it applies the icons and wallpaper stored for a randomly chosen id and asks the launcher to
 * reload. With preview on, it opens ShakeActivity so the user picks the set instead.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.tahiti.model.ShortCutInfo;
import jp.obtenor.app.cocoppa.tahiti.util.Const;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.tahiti.util.Scheduler;

public class ShakeService extends IntentService {

    public ShakeService(String name) {
        super(name);
    }
    /**
     * The system needs this no-argument constructor to create the service.
     */
    public ShakeService(){
        super("ShakeService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        ISAIUtil.setIsISAI();
        Scheduler.setSchedule(this);

        if (!ISAIUtil.getIsPreview()) {
            // previewでない場合
            long randomId = ISAIUtil.getRandomHsId();

            ArrayList<ShortCutInfo> iconList = ISAIUtil.getAllIconList(ISAIUtil.CONTENT_URI_FAVORITES_NONOTIFY);
            ArrayList<ShortCutInfo> recommendList = ISAIUtil.getRecommendIconList(randomId, iconList);

            Bitmap wallpaper = ISAIUtil.getBitmapFromStorage("cocoppawp", randomId);

            // Nothing is applied or broadcast when the recommendation list or the stored wallpaper
            // for the id is null.
            if(recommendList != null && wallpaper != null) {
                int iconNum = 0;
                String restrictedPackage = "";

                // Same icon loading as in ShakeActivity: a restricted package loads by its
                // matching list entry, others by a counter that only they advance.
                for (int i = 0; i < recommendList.size(); i++) {
                    boolean restricted = false;
                    for (int j = 0; j < Const.PACKAGE_LIST.length; j++) {
                        if(recommendList.get(i).packageName.contains(Const.PACKAGE_LIST[j])) {
                            // packageNameがリストに含まれていたばあい
                            restricted = true;
                            restrictedPackage = Const.PACKAGE_LIST[j];
                        }
                    }
                    if(!restricted) {
                        // 制限のないアイコンは連番の名前で画像を取得
                        recommendList.get(i).iconBitmap = ISAIUtil.getBitmapFromStorage("icon" + iconNum, randomId);
                        iconNum++;
                    } else {
                        // 制限のあるアイコンはpackage名を用いて画像を取得
                        recommendList.get(i).iconBitmap = ISAIUtil.getBitmapFromStorage(restrictedPackage, randomId);
                    }
                }

                recommendList = ISAIUtil.getRecommendIconList(randomId, iconList);

                wallpaper = ISAIUtil.getBitmapFromStorage("cocoppawp", randomId);

                ISAIUtil.changeHs(this, recommendList, wallpaper);
                Intent i = new Intent("com.lge.launcher2.FORCERELOAD_HOME");
                this.getBaseContext().sendBroadcast(i);
            }


        } else {
            Intent intent2 = new Intent(this, ShakeActivity.class);
            // NEW_TASK is needed because the activity is started from a service context rather
            // than from an activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }

    }

}
