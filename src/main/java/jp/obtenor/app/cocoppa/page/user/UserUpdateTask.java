/*
 * Sends a user profile edit through ApiClient2.editUserProfile. The constructor stores every value
 * given, and doInBackground passes them all on and returns the response string as the task result.
 * The task adds no validation or defaults of its own, so each value reaches the call exactly as it
 * was stored.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SnsSetting;

public class UserUpdateTask extends ApiTask {

    private String profileUrl;
    private int gender;
    private String name;
    private String country;
    private String birthday;

    private String description;

    /**
     * files, snsSettings, tastes and favorites keep the caller's own list objects, so changes made
     * to them before the task runs are what gets sent.
     */
    private List<String> files;
    private ArrayList<SnsSetting> snsSettings;

    private List<Long> tastes;

    private List<Pair<Long, String>> favorites;
    /**
     * The -1 starting values never reach the request, because the constructor always overwrites
     * them with its arguments.
     */
    private int useAvatar = -1;
    private int showAvatar = -1;

    /**
     * Both delete flags are likewise always replaced by the constructor arguments.
     */
    private int avatarDeleteFlag = 0;
    private int avatarDeleteFlag2 = 0;

    public UserUpdateTask(Context context, String url,
                          String name, String country, int gender,
                          String birthday,
                          String description, String profileUrl, int avatarDeleteFlag, int avatarDeleteFlag2,
                          List<String> files,
                          ArrayList<SnsSetting> snsSettings,
                          List<Long> tastes,
                          List<Pair<Long, String>> favorites,
                          int useAvatar,
                          int showAvatar,
                          ApiCallback callback,
                          boolean reload) {
        // The reload flag and callback go to ApiTask; every other argument is kept only for
        // doInBackground.
        super(context, callback, url, reload);

        this.name = name;
        this.country = country;
        this.gender = gender;
        this.description = description;
        this.profileUrl = profileUrl;
        this.avatarDeleteFlag = avatarDeleteFlag;
        this.avatarDeleteFlag2 = avatarDeleteFlag2;
        this.files = files;
        this.snsSettings = snsSettings;
        this.tastes = tastes;
        this.favorites = favorites;
        this.birthday = birthday;
        this.useAvatar = useAvatar;
        this.showAvatar = showAvatar;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // The order here differs from the constructor: birthday moves after favorites. Keep both in
        // step when adding parameters.
        return ApiClient2
                .editUserProfile(name, country, gender, description, profileUrl, avatarDeleteFlag, avatarDeleteFlag2, files,
                        snsSettings, tastes, favorites, birthday,
                        useAvatar, showAvatar);
    }

}
