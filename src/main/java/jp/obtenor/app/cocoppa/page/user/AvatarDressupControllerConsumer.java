/*
 * Hands each view passed to accept to the controller's highlightTabBackground, so that controller
 * method can be used wherever a Consumer is expected.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import com.annimon.stream.function.Consumer;

final class AvatarDressupControllerConsumer implements Consumer {
    private final MyPageFragment.AvatarDressupLayoutController controller;

    private AvatarDressupControllerConsumer(MyPageFragment.AvatarDressupLayoutController controller) {
        this.controller = controller;
    }

    public static Consumer create(MyPageFragment.AvatarDressupLayoutController controller) {
        return new AvatarDressupControllerConsumer(controller);
    }

    @Override
    public void accept(Object view) {
        // The cast throws ClassCastException if the element is not a View.
        controller.highlightTabBackground((View) view);
    }
}
