/*
 * Unchecked wrapper that carries another throwable as its cause, so callers need not declare it.
 */
package jp.obtenor.app.cocoppa.home.dialog.picture;

public class PictureException extends RuntimeException {

    public PictureException(Throwable throwable) {
        super(throwable);
    }

}
