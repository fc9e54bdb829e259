package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.util.StringUtil;

/**
 * Terminal/Edit in three shapes chosen in doInBackground: the user's chosen resolution, the default, or
 * the screen resolution.
 */
public class ListTask extends ApiTask {

	private Boolean useDefault = false;

	private Context context;
	
	private String resolution = "";
	
	/**
	 * Differs from the next constructor only in parameter order; only this one sets useDefault.
	 */
	public ListTask(Context context, String message, ApiCallback callback){
		super(context, callback, message);
		this.context = context;
		useDefault = true;
	}
	
	public ListTask(Context context, ApiCallback callback, String message) {
		super(context, callback, message);
		this.context = context;
	}
	
    /**
     * This is the only constructor that turns the loading indicator on.
     */
    public ListTask(Context context, ApiCallback callback, String message, String resolution) {
        super(context, callback, message, true);
        this.context = context;
        this.resolution = resolution;
    }
	
	@Override
	protected String doInBackground(Void... params) {
		// A non-blank resolution wins over useDefault.
		if (!StringUtil.isBlank(resolution)) {
		    return ApiClient2.editUserResolution(resolution);
		} else if(useDefault){
			return ApiClient2.editTerminalDefault();
		} else {
			// screen size is sent as "<width>x<height>"
			return ApiClient2.editTerminal(MyApplication.getScreenWidth(context)+"x"+MyApplication.getScreenHeight(context));
		}
	}

}
