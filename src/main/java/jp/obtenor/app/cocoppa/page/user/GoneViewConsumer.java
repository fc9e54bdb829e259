/*
 * A shared, stateless Consumer that casts each accepted object to View and sets it GONE, taking it
 * out of layout; a non-View throws ClassCastException.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import com.annimon.stream.function.Consumer;

final class GoneViewConsumer implements Consumer {
    private static final GoneViewConsumer INSTANCE = new GoneViewConsumer();

    private GoneViewConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {
        ((View) o).setVisibility(View.GONE);
    }
}
