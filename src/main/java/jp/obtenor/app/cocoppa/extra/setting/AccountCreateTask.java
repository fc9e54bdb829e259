/*
 * Keeps the account fields from one of two constructors, which differ only in whether snsName is
 * supplied, and passes all eight fields to ApiClient2.createAccount from doInBackground. The
 * returned string goes back into the ApiTask machinery set up by the super constructor.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;

/**
 * Carries the account fields given at construction and hands them to ApiClient2.createAccount when
 * the task runs.
 */
public class AccountCreateTask extends ApiTask {
    /**
     * Each field is assigned once in a constructor and read only in doInBackground.
     */
    private String accountType;
    private String mailAddress;
    private String password;
    private String snsId;
    private String accessToken;
    private String tokenKey;
    private String tokenSecret;
    private String snsName;

    public AccountCreateTask(Context context, ApiCallback callback,
                       boolean isDialogShow, String apiName, String accountType,
                       String mailAddress, String password, String snsId, String accessToken,
                       String tokenKey, String tokenSecret) {
        // ApiTask's constructor takes apiName before isDialogShow, the reverse of the order in
        // this constructor's own parameter list.
        super(context, callback, apiName, isDialogShow);
        this.accountType = accountType;
        this.mailAddress = mailAddress;
        this.password = password;
        this.snsId = snsId;
        this.accessToken = accessToken;
        this.tokenKey = tokenKey;
        this.tokenSecret = tokenSecret;
        // This constructor sets snsName to "" rather than leaving it null, so createAccount
        // never gets a null snsName from this path.
        snsName = "";
    }

    /**
     * Unlike the other constructor, this one stores snsName exactly as given, so a null argument
     * reaches createAccount as null.
     */
    public AccountCreateTask(Context context, ApiCallback callback,
                       boolean isDialogShow, String apiName, String accountType,
                       String mailAddress, String password, String snsId, String accessToken,
                       String tokenKey, String tokenSecret, String snsName) {
        super(context, callback, apiName, isDialogShow);
        this.accountType = accountType;
        this.mailAddress = mailAddress;
        this.password = password;
        this.snsId = snsId;
        this.accessToken = accessToken;
        this.tokenKey = tokenKey;
        this.tokenSecret = tokenSecret;
        this.snsName = snsName;
    }

    @Override
    protected String doInBackground(Void... args) {
        // All eight arguments are Strings, so the order here must match createAccount's parameter
        // list by hand; a swapped pair would still compile.
        return ApiClient2.createAccount(accountType, mailAddress, password, snsId,
                accessToken, tokenKey, tokenSecret, snsName);
    }

}
