/*
 * Generic one-method hook that hands a single value back to the caller.
 */
package jp.obtenor.app.cocoppa.extra.share;

public interface Callback<T> {

    void accept(T arg);
}
