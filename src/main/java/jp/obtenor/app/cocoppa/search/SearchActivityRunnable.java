/*
 * A Runnable that calls retry on the TabPage given at creation each time it runs.
 */
package jp.obtenor.app.cocoppa.search;

final class SearchActivityRunnable implements Runnable {
    private final SearchCcphWidgetActivity.TabPage loader;

    private SearchActivityRunnable(SearchCcphWidgetActivity.TabPage page) {
        this.loader = page;
    }

    public static Runnable create(SearchCcphWidgetActivity.TabPage page) {
        return new SearchActivityRunnable(page);
    }

    @Override
    public void run() {
        loader.retry();
    }
}
