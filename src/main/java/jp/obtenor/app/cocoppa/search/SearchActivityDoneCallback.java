/*
 * A JDeferred done callback that casts the resolved value to String and passes it to the TabPage's
 * onPageLoaded.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.DoneCallback;

final class SearchActivityDoneCallback implements DoneCallback {
    private final SearchCcphWidgetActivity.TabPage loader;

    private SearchActivityDoneCallback(SearchCcphWidgetActivity.TabPage page) {
        this.loader = page;
    }

    public static DoneCallback create(SearchCcphWidgetActivity.TabPage page) {
        return new SearchActivityDoneCallback(page);
    }

    @Override
    public void onDone(Object object) {
        loader.onPageLoaded((String)object);
    }
}
