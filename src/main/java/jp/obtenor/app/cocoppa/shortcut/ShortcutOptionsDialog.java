/*
 * Shows the options for one shortcut, with its image at the top. Each button calls its
 * OptionListener method when a listener is set, then dismisses the dialog; both close buttons call
 * onRemove. The no-argument constructor leaves the listener null and the URL empty, so a dialog
 * the framework recreates through it only dismisses.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class ShortcutOptionsDialog extends BaseDialogFragment {
	protected OptionListener listener = null;
	/**
	 * Empty unless the two-argument constructor supplies a URL; onCreateDialogMain loads it into
	 * the shortcut image.
	 */
	private String imageUrl = "";
	
	public ShortcutOptionsDialog() { }
	
	@SuppressLint("ValidFragment")
	public ShortcutOptionsDialog(String imageUrl, OptionListener listener) {
		this.listener = listener;
		this.imageUrl = imageUrl;
	}
	
	// レイアウトXMLの設定
	@Override
	public int setLayoutFile() {
		return R.layout.dialog_shortcut_options;
	}

	@Override
	public void onCreateDialogMain(Dialog dialog) {
        dialog.findViewById(R.id.dialog_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                	listener.onEdit();
                }
                dismiss();
            }
        });
        
        dialog.findViewById(R.id.dialog_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                	listener.onDelete();
                }
                dismiss();
            }
        });
              
        // dialog_close and dialog_close2 act the same way: both report onRemove and then dismiss.
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                	listener.onRemove();
                }
                dismiss();
            }
        });
        
        dialog.findViewById(R.id.dialog_close2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                	listener.onRemove();
                }
                dismiss();
            }
        });

        
        //----- Put image.
	    ScaleImageView image = (ScaleImageView) dialog.findViewById(R.id.shortcut_image);
	    // R.drawable.loading is the placeholder while the image at imageUrl loads.
	    BitmapUtil.loadImage(getActivity(), R.drawable.loading, imageUrl, image);
        // Clears the image view's touch listener, as ShortcutListAdapter does for its row images.
        image.setOnTouchListener(null);		

	}
	
	public interface OptionListener {
		void onEdit();
		void onDelete();
		void onRemove();
	}
}
