/*
 * A shared, stateless Consumer that casts each accepted object to View and sets it GONE, so it no
 * longer takes layout space; a non-View throws ClassCastException.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import com.annimon.stream.function.Consumer;

final class HideTabContentConsumer implements Consumer {
    private static final HideTabContentConsumer INSTANCE = new HideTabContentConsumer();

    private HideTabContentConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {
        ((View) o).setVisibility(View.GONE);
    }
}
