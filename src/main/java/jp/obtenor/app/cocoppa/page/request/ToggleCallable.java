/*
 * Carries one toggle direction into an ApiTask: call asks the owning CheckedChangeListener to open
 * its target when enable is true, or to close it when false. A new instance is built for each
 * checked change.
 */
package jp.obtenor.app.cocoppa.page.request;

import java.util.concurrent.Callable;

final class ToggleCallable implements Callable {
    private final CheckedChangeListener owner;
    private final boolean enable;

    private ToggleCallable(CheckedChangeListener checkedChangeListener, boolean enable) {
        this.owner = checkedChangeListener;
        this.enable = enable;
    }

    public static Callable create(CheckedChangeListener checkedChangeListener, boolean enable) {
        return new ToggleCallable(checkedChangeListener, enable);
    }

    @Override
    public Object call() throws Exception {
        return this.owner.requestToggle(this.enable);
    }
}
