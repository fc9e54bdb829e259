package jp.obtenor.app.cocoppa.home;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Reads an icon pack's appfilter.xml (item component="ComponentInfo{pkg/cls}" drawable="name")
 * and gives the pack's drawable for an activity.
 */
class IconPackLoader {

    private final String packageName;
    private final HashMap<String, String> drawables = new HashMap<String, String>();

    private IconPackLoader(String packageName) {
        this.packageName = packageName;
    }

    /** The pack's loader, or null when the pack has no appfilter. */
    static IconPackLoader load(Resources res, String packageName) {
        int id = res.getIdentifier("appfilter", "xml", packageName);
        if (id == 0) {
            return null;
        }
        IconPackLoader loader = new IconPackLoader(packageName);
        XmlResourceParser parser = res.getXml(id);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    if (component != null && drawable != null) {
                        loader.drawables.put(component, drawable);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            parser.close();
        }
        return loader;
    }

    /** The pack's drawable for the activity, or the given base icon when the pack has none. */
    Drawable getIcon(Resources res, ActivityInfo info, Drawable base) {
        String name = drawables.get("ComponentInfo{" + info.packageName + "/" + info.name + "}");
        if (name != null) {
            int id = res.getIdentifier(name, "drawable", packageName);
            if (id != 0) {
                return res.getDrawable(id);
            }
        }
        return base;
    }
}
