/*
 * A Dialog subclass exposing one injected view field, mImage, which
 * CCPlayPresentDialog$$ViewInjector fills from the image view.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.view.View;

import butterknife.InjectView;

import jp.obtenor.app.cocoppa.R;

public class CCPlayPresentDialog extends Dialog {
	
	@InjectView(R.id.image)
	View mImage;

	protected CCPlayPresentDialog() {
		super(null);
	}

	@Override
	public void show() {
		super.show();
	}
}
