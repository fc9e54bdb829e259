/*
 * A Runnable that calls updateUi on the SearchTopFragment given at creation each time it runs.
 */
package jp.obtenor.app.cocoppa.search;

final class SearchQRunnable implements Runnable {
    private final SearchTopFragment owner;

    private SearchQRunnable(SearchTopFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(SearchTopFragment owner) {
        return new SearchQRunnable(owner);
    }

    @Override
    public void run() {
        owner.updateUi();
    }
}
