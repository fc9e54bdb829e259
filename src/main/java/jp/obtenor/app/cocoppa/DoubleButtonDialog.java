package jp.obtenor.app.cocoppa;

import android.annotation.SuppressLint;

/**
 * The two-button confirm dialog with its button callback given at construction.
 */
public class DoubleButtonDialog extends ConfirmDialogFragment {

    public interface Callback extends ButtonListener {
    }

    public DoubleButtonDialog() {
        super();
    }

    @SuppressLint("ValidFragment")
    public DoubleButtonDialog(Callback callback) {
        super(callback);
    }
}
