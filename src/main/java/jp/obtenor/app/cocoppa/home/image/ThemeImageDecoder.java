package jp.obtenor.app.cocoppa.home.image;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.log.AppLog;

public class ThemeImageDecoder extends BaseImageDecoder {

    public ThemeImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        AppLog.debug("ImageLoader.ThemerUilImageDecoder", "decode");
        Uri uri = Uri.parse(decodingInfo.getImageUri());
        AppLog.debug("ImageLoader.ThemerUilImageDecoder", "uri=" + uri);
        final String scheme = uri.getScheme();
        final String packagename = uri.getAuthority();
        if (scheme != null && scheme.equals("iconpack")) {
            final String drawablename = uri.getPathSegments().get(0);
            try {
                PackageManager pm = MyApplication.getInstance().getPackageManager();
                Resources resources = pm.getResourcesForApplication(packagename);
                AppLog.debug("ImageLoader.ThemerUilImageDecoder", "getStreamFromOtherSource: packagename=" + packagename + "; drawablename=" + drawablename);
                // getIdentifier returns 0 when no such drawable exists, which skips to the base
                // decoder.
                int id = resources.getIdentifier(drawablename, "drawable", packagename);
                if(id != 0){
                    return BitmapFactory.decodeResource(resources, id);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return super.decode(decodingInfo);
    }
}
