/*
 * Adapts the app picker dialog's decide event to the request activity: when the dialog's button is
 * clicked with an App chosen, that App is handed to RequestMaterialActivity.addApp.
 */
package jp.obtenor.app.cocoppa.page.request;

import jp.obtenor.app.cocoppa.list.App;
import jp.obtenor.app.cocoppa.list.AppDialogFragment;

final class AppDecideCallback implements AppDialogFragment.DecideCallback {
    private final RequestMaterialActivity activity;

    private AppDecideCallback(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static AppDialogFragment.DecideCallback create(RequestMaterialActivity activity) {
        return new AppDecideCallback(activity);
    }

    @Override
    public void onClickButton(App app) {
        this.activity.addApp(app);
    }
}
