/*
 * An ImageView that fetches a bitmap by URL through a Volley ImageLoader, keeping the in-flight
 * request in imageContainer so it can ignore a repeat of the same URL and cancel a stale one.
 * setImageUrl stores the URL and loader and tries to load, but while the view has no size the load
 * waits until onLayout reports changed bounds. An optional listener hears start, success and
 * error. The default and error resource ids stand in when there is no bitmap or the load fails.
 * Detaching cancels the request and clears the image so a later layout can load it again.
 */
package jp.obtenor.app.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkProgressImageView extends ImageView {
    private ImageStateListener listener;
    private String imageUrl;
    private ImageLoader imageLoader;
    private ImageLoader.ImageContainer imageContainer;
    private int defaultImageResId;

    public NetworkProgressImageView(Context context) {
        this(context, null);
    }

    public NetworkProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageUrl = url;
        this.imageLoader = imageLoader;
        loadImage(false, 0f);
    }
    public void setImageUrl(String url, ImageLoader imageLoader, float angle) {
        imageUrl = url;
        this.imageLoader = imageLoader;
        loadImage(false, angle);
    }

    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageResId = defaultImage;
    }

    /**
     * Only this overload sets the listener; the others keep whatever listener was set before.
     * onStart fires even when the load is deferred because the view has no size yet.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, ImageStateListener listener) {
        imageUrl = url;
        this.imageLoader = imageLoader;
        this.listener = listener;
        if(this.listener != null) this.listener.onStart();
        loadImage(false, 0f);
    }

    public interface ImageStateListener {
        void onSuccess();
        void onError();
        void onStart();
    }

    private int errorImageResId;

    public void setErrorImageResId(int errorImage) {
        this.errorImageResId = errorImage;
    }


    private void loadImage(final boolean isInLayoutPass, final float rotate) {
        final int width = getWidth();
        final int height = getHeight();

        // Without a size there is nothing to load for yet; onLayout calls back once the bounds
        // change.
        if(width == 0 && height == 0) {
            return;
        }

        // An empty or null URL cancels any pending request and shows the error image, or clears
        // the view.
        if(TextUtils.isEmpty(imageUrl)) {
            if(imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            if(errorImageResId != 0) setImageResource(errorImageResId);
            else setImageBitmap(null);
            return;
        }

        // The same URL already requested or shown means nothing to do. A different URL cancels the
        // old request and clears its bitmap so it does not show while the new one loads.
        if(imageContainer != null && imageContainer.getRequestUrl() != null) {
            if(imageContainer.getRequestUrl().equals(imageUrl)) return;
            else {
                imageContainer.cancelRequest();
                setImageBitmap(null);
            }
        }

        imageContainer = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
                if(listener != null) listener.onError();
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean b) {
                // A response that is immediate, from cache, during layout is reposted as
                // non-immediate, so the bitmap is set after the current layout pass rather than
                // inside it.
                if(b && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // Volley first answers a request that is not cached with a null bitmap, so the
                // default image shows until the real response arrives.
                if(response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());

                    if(listener != null) {
                        listener.onSuccess();
                    }
                } else if(defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reloads only when the bounds changed, which is what starts a load deferred for lack of
        // size.
        if(changed) {
            loadImage(true, 0f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
