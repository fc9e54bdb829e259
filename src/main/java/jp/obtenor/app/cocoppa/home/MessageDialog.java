/*
 * Dialog with no title that shows one message, passed through ResourceText.getText before display.
 * It sits centered at 90% of the display width on a dark alert background, and a touch outside
 * cancels it. When the context is a BaseStoreActivity, both back presses and dismissals send a
 * broadcast with action kill through that activity.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.util.ResourceText;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;

public class MessageDialog extends Dialog {

	private Context context;
	private String message;
	private TextView messageView;

	public MessageDialog(Context context, String message) {
		super(context);
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_dailog);

		// Make it transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		messageView = (TextView) findViewById(R.id.message);
		messageView.setText(ResourceText.getText(context, message));

		// Customize it
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a 1080-pixel-wide display gives a 972-pixel dialog; the cast drops any
		// fraction.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);

		// This replaces the transparent drawable set above.
		getWindow().setBackgroundDrawableResource(R.drawable.alert_dialog_holo_dark);

		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onBackPressed(){
		if(this.context instanceof BaseStoreActivity){
			((BaseStoreActivity) context).sendBroadcast(new Intent("kill"));
		}
		super.onBackPressed();
	}

	@Override
	public void dismiss() {
		if(this.context instanceof BaseStoreActivity){
			((BaseStoreActivity) context).sendBroadcast(new Intent("kill"));
		}
		super.dismiss();
	}
}
