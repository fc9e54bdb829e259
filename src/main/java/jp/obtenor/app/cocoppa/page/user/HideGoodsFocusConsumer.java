/*
 * A shared, stateless Consumer that casts each accepted object to View and makes it INVISIBLE,
 * keeping its layout space; passing a non-View throws ClassCastException.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import com.annimon.stream.function.Consumer;

final class HideGoodsFocusConsumer implements Consumer {
    private static final HideGoodsFocusConsumer INSTANCE = new HideGoodsFocusConsumer();

    private HideGoodsFocusConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {
        ((View) o).setVisibility(View.INVISIBLE);
    }
}
