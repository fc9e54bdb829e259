package jp.obtenor.app.cocoppa.extra.share;

/**
 * Loads the share image through ShareUtils.shareImage. Its callback is ShareFragment's.
 */
public class ShareImageLoader {

    public interface ImageCallback extends ShareFragment.ImageCallback {
    }
}
