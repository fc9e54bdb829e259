/*
 * Fetches one icon's detail on the ApiTask background path: the constructor stores the icon id and
 * the sizes of the three related lists, and doInBackground passes them to
 * ApiClient2.getIconDetail. The returned string goes back through ApiTask, and the callback and
 * API name given here are forwarded to the ApiTask constructor.
 */
package jp.obtenor.app.cocoppa.page.icon;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class IconDetailRequest extends ApiTask {

    private long iconId;
    private int recommendCount;
    private int anotherCount, usedByHomeCount;

    public IconDetailRequest(Context context,
                             ApiCallback apiCallback,
                             String apiName,
                             long iconId,
                             int recommendCount,
                             int anotherCount,
                             int usedByHomeCount,
                             boolean dataChange) {
        super(context, apiCallback, apiName, dataChange);
        this.iconId = iconId;
        this.recommendCount = recommendCount;
        this.anotherCount = anotherCount;
        this.usedByHomeCount = usedByHomeCount;
    }

    @Override
    protected String doInBackground(Void... p) {
        // The arguments go in constructor order, so IconDetailFragment's 5, 5, 4 mean 5
        // recommended icons, 5 other icons and 4 home screens.
        return ApiClient2.getIconDetail(iconId, recommendCount, anotherCount, usedByHomeCount);
    }
}
