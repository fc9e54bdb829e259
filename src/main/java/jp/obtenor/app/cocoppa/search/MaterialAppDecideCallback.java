/*
 * Lets an AppDialogFragment report the App chosen in its dialog by passing it straight to the
 * holder's selectApp.
 */
package jp.obtenor.app.cocoppa.search;

import jp.obtenor.app.cocoppa.list.App;
import jp.obtenor.app.cocoppa.list.AppDialogFragment;

final class MaterialAppDecideCallback implements AppDialogFragment.DecideCallback {
    private final SearchDetailFragment.SearchMaterialsHolder holder;

    private MaterialAppDecideCallback(SearchDetailFragment.SearchMaterialsHolder holder) {
        this.holder = holder;
    }

    /**
     * Each call builds a new callback bound to the given holder.
     */
    public static AppDialogFragment.DecideCallback create(SearchDetailFragment.SearchMaterialsHolder holder) {
        return new MaterialAppDecideCallback(holder);
    }

    @Override
    public void onClickButton(App app) {
        holder.selectApp(app);
    }
}
