/*
 * A Runnable that calls refreshContent on the SearchTopFragment given at creation each time it
 * runs.
 */
package jp.obtenor.app.cocoppa.search;

final class SearchRRunnable implements Runnable {
    private final SearchTopFragment owner;

    private SearchRRunnable(SearchTopFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(SearchTopFragment owner) {
        return new SearchRRunnable(owner);
    }

    @Override
    public void run() {
        owner.refreshContent();
    }
}
