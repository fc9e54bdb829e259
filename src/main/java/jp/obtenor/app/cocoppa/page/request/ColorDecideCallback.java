/*
 * Adapts the color picker dialog's decide event to the request activity: when the dialog's button
 * is clicked with a Color chosen, that Color is passed to RequestMaterialActivity.addColor.
 */
package jp.obtenor.app.cocoppa.page.request;

import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.ColorDialogFragment;

final class ColorDecideCallback implements ColorDialogFragment.DecideCallback {
    private final RequestMaterialActivity activity;

    private ColorDecideCallback(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static ColorDialogFragment.DecideCallback create(RequestMaterialActivity activity) {
        return new ColorDecideCallback(activity);
    }

    @Override
    public void onClickButton(Color color) {
        this.activity.addColor(color);
    }
}
