/*
 * Lazily builds one shared Picasso that downloads through OkHttp and sizes its memory cache from
 * the device's large memory class. Later calls return that same instance, whatever context they
 * pass.
 */
package jp.obtenor.app.cocoppa.util;

import android.app.ActivityManager;
import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoProvider {

    private static Picasso instance;

    public static Picasso getInstance(Context context) {
        if(null == instance) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
            OkHttpClient client = new OkHttpClient();
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(new OkHttpDownloader(client));
            int percentage = 20;
            if(memoryClass < 256) {
                percentage = 20;
            }else {
                percentage = 15;
            }

            // getLargeMemoryClass is in megabytes. For 256, the divisor 15 gives 268,435,456/15 =
            // 17,895,697 bytes; for 128, the divisor 20 gives 6,710,886 bytes. The product is
            // computed as an int and stays in range below 2048 MB.
            int cacheSize = memoryClass * 1024 * 1024 / percentage;
            builder.memoryCache(new LruCache(cacheSize));
            instance = builder.build();
        }
        return instance;
    }
}
