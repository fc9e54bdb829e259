package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SnsSetting;

/**
 * Carries every profile edit parameter to one ApiClient2.editUserProfile call. The lists are
 * stored as passed, so later changes by the caller are seen at run time.
 */
public class UserUpdateTask extends ApiTask {

    private String subtitle;
    private int page;
    private String targetType;
    private String targetId;
    private String keyword;

    private String title;

    private List<String> snsTypes;
    private ArrayList<SnsSetting> snsSettings;

    private List<Long> userIds;

    private List<Pair<Long, String>> userPairs;
    /**
     * The -1 defaults are always overwritten by the constructor.
     */
    private int sortOrder = -1;
    private int filterFlags = -1;

    private int offset = 0;
    private int limit = 0;

    public UserUpdateTask(Context context, String url,
                          String targetType, String targetId, int page,
                          String keyword,
                          String title, String subtitle, int offset, int limit,
                          List<String> snsTypes,
                          ArrayList<SnsSetting> snsSettings,
                          List<Long> userIds,
                          List<Pair<Long, String>> userPairs,
                          int sortOrder,
                          int filterFlags,
                          ApiCallback callback,
                          boolean reload) {
        super(context, callback, url, reload);

        this.targetType = targetType;
        this.targetId = targetId;
        this.page = page;
        this.title = title;
        this.subtitle = subtitle;
        this.offset = offset;
        this.limit = limit;
        this.snsTypes = snsTypes;
        this.snsSettings = snsSettings;
        this.userIds = userIds;
        this.userPairs = userPairs;
        this.keyword = keyword;
        this.sortOrder = sortOrder;
        this.filterFlags = filterFlags;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // The order here differs from the constructor: keyword moves after userPairs. Keep both in
        // step when adding parameters.
        return ApiClient2
                .editUserProfile(targetType, targetId, page, title, subtitle, offset, limit, snsTypes,
                        snsSettings, userIds, userPairs, keyword,
                        sortOrder, filterFlags);
    }

}
