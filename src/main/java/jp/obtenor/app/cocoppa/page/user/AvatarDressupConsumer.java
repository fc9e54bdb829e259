/*
 * Makes any view passed to accept invisible while it keeps its layout space, using one shared
 * stateless instance.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import com.annimon.stream.function.Consumer;

final class AvatarDressupConsumer implements Consumer {
    private static final AvatarDressupConsumer INSTANCE = new AvatarDressupConsumer();

    private AvatarDressupConsumer() {}

    public static Consumer getInstance() {
        return INSTANCE;
    }

    /**
     * An argument that is not a View throws ClassCastException.
     */
    @Override
    public void accept(Object t) {
        ((View) t).setVisibility(View.INVISIBLE);
    }
}
