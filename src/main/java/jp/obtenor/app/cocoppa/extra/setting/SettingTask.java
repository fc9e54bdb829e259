package jp.obtenor.app.cocoppa.extra.setting;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;

/**
 * Carries the profile fields given at construction and hands them to ApiClient2.createAccount when
 * the task runs.
 */
public class SettingTask extends ApiTask {
    private String userId;
    private String nickName;
    private String comment;
    private String profile;
    private String email;
    private String birthday;
    private String location;
    private String extraData;

    public SettingTask(Context context, ApiCallback callback,
                       boolean isDialogShow, String apiName, String userId,
                       String nickName, String comment, String profile, String email,
                       String birthday, String location) {
        super(context, callback, apiName, isDialogShow);
        this.userId = userId;
        this.nickName = nickName;
        this.comment = comment;
        this.profile = profile;
        this.email = email;
        this.birthday = birthday;
        this.location = location;
        // This constructor sets extraData to "" rather than leaving it null, so createAccount
        // never gets a null extraData from this path.
        extraData = "";
    }

    public SettingTask(Context context, ApiCallback callback,
                       boolean isDialogShow, String apiName, String userId,
                       String nickName, String comment, String profile, String email,
                       String birthday, String location, String extraData) {
        super(context, callback, apiName, isDialogShow);
        this.userId = userId;
        this.nickName = nickName;
        this.comment = comment;
        this.profile = profile;
        this.email = email;
        this.birthday = birthday;
        this.location = location;
        this.extraData = extraData;
    }

    @Override
    protected String doInBackground(Void... args) {
        // Arguments follow the constructor's parameter order. The fields are all strings, so a
        // swapped pair would still compile.
        return ApiClient2.createAccount(userId, nickName, comment, profile,
                email, birthday, location, extraData);
    }

}
