/*
 * A shared, stateless Consumer that casts each accepted object to View and makes it INVISIBLE, so
 * its space stays in layout; a non-View throws ClassCastException.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import com.annimon.stream.function.Consumer;

final class HideTabLineConsumer implements Consumer {
    private static final HideTabLineConsumer INSTANCE = new HideTabLineConsumer();

    private HideTabLineConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {
        ((View) o).setVisibility(View.INVISIBLE);
    }
}
