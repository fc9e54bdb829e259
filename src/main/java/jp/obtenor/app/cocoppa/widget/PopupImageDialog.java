package jp.obtenor.app.cocoppa.widget;

public class PopupImageDialog {
}
