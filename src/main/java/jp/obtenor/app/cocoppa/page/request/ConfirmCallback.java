/*
 * Bridges the downloaded-confirm dialog to the request activity: when the user confirms,
 * RequestMaterialActivity.openUserDetail runs. Each instance holds only the activity reference
 * given to create.
 */
package jp.obtenor.app.cocoppa.page.request;

import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;

final class ConfirmCallback implements DownloadedConfirmDialogFragment.ConfirmListener {
    private final RequestMaterialActivity activity;

    private ConfirmCallback(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static DownloadedConfirmDialogFragment.ConfirmListener create(RequestMaterialActivity activity) {
        return new ConfirmCallback(activity);
    }

    @Override
    public void onConfirm() {
        this.activity.openUserDetail();
    }
}
