/*
 * Holds twelve account fields given at construction and, in doInBackground, passes them in one
 * fixed order to ApiClient2.editAccountInfo, returning its string as the task result. The full
 * constructor takes each value from the caller, while the short one takes only pName and sets the
 * rest to fixed values. Neither constructor checks its arguments.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Account edit (User/Edit) carrying every field as a separate argument to ApiClient2.editAccountInfo.
 */
public class AccountEditTask extends ApiTask {

    private String name;

    private String pName;

    private String country;

    private int genderStatus;

    private String unusedMailAddress;

    private String unusedPassword;

    private int avatarDeleteFlag;

    private int avatarDeleteFlag2;

    private int notification;

    private String mailAddress;

    private String newPassword;

    private String oldPassword;
    
	public AccountEditTask(Context context, ApiCallback callback,
			boolean showLoading, String url, String name, String pName,
			String country, int genderStatus, String unusedMailAddress, String unusedPassword, int avatarDeleteFlag,
			int avatarDeleteFlag2, int notification, String mailAddress, String newPassword, String oldPassword) {
		// url goes to ApiTask after callback and showLoading goes last, which is a different order
		// from this constructor's own parameters.
		super(context, callback, url, showLoading);
	    
        this.name = name;
        this.pName = pName;
        this.country = country;
        this.genderStatus = genderStatus;
        this.unusedMailAddress = unusedMailAddress;
        this.unusedPassword = unusedPassword;
        this.avatarDeleteFlag = avatarDeleteFlag;
        this.avatarDeleteFlag2 = avatarDeleteFlag2;
        this.notification = notification;
        this.mailAddress = mailAddress;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
	}
	
	/**
	 * Nickname-only edit. The other fields get sentinel values: -1 for genderStatus and
	 * notification, 0 for both avatar delete flags, "" for strings.
	 */
	public AccountEditTask(Context context, ApiCallback callback, boolean showLoading, String url, String pName){
	    super(context, callback, url, showLoading);
	    this.name = "";
	    this.pName = pName;
        this.country = "";
        this.genderStatus = -1;
        this.unusedMailAddress = "";
        this.unusedPassword = "";
        this.avatarDeleteFlag = 0;
        this.avatarDeleteFlag2 = 0;
        this.notification = -1;
        this.mailAddress = "";
        this.newPassword = "";
        this.oldPassword = "";
	}
	
	@Override
    protected String doInBackground(Void... params) {
        // The argument order must match editAccountInfo's parameters exactly, because most
        // neighbours share a type, so a swap such as mailAddress with newPassword still compiles.
        return ApiClient2.editAccountInfo(name, pName, country, genderStatus, unusedMailAddress, unusedPassword, avatarDeleteFlag,
                avatarDeleteFlag2, notification, mailAddress, newPassword, oldPassword);
    }

}
