package jp.obtenor.app.cocoppa.dialog;

public class PopupDialogFragment {
}
