/*
 * Screen operations: show or hide a loading dialog, show one- or two-button dialogs, handle API or
 * network errors with a callback Runnable, go to maintenance, and show coach dialogs by id.
 */
package jp.obtenor.app.cocoppa;

import java.util.List;

public interface MainView {

    public void showLoadingDialog();

    public void hideLoadingDialog();

    public void showSingleButtonDialog(String title, String msg, String buttonText, MessageDialogFragment callback);

    public void showDoubleButtonDialog(String title, String msg, String leftButtonText, String rightButtonText, ConfirmDialogFragment callback);

    public void processApiException(Throwable exceptionObj, Runnable callback);

    public void showNetworkErrorDialog(Runnable callback);

    public void gotoMaintenance(String title, String msg, String buttonTitleLeft, String buttonTitleRight, String buttonLinkUrl);

    public void showCoachDialogs(List<Integer> dialogIds);
}
