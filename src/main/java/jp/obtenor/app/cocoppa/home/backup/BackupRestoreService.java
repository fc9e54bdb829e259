/*
 * Reads an unpacked theme's config.json with Gson as UTF-8 and fills each icon's other names for
 * its key and image before the apply code uses the config.
 */
package jp.obtenor.app.cocoppa.home.backup;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import jp.obtenor.app.cocoppa.home.log.AppLog;

/**
 * Reads the config.json of an unpacked theme.
 */
public class BackupRestoreService {

    /** The config of the theme unpacked in themeDir, or null when it has none or it can't be read. */
    public static ThemeConfigMeta readThemeConfig(String themeDir) {
        // A theme folder with no config.json, or a folder in its place, gives null without
        // logging.
        File file = new File(themeDir, "config.json");
        if (!file.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            ThemeConfigMeta config = new Gson().fromJson(reader, ThemeConfigMeta.class);
            if (config != null) {
                if (config.icons != null) {
                    // normalize copies the first set key name and image name into the others, so
                    // callers can read componentName and asset alone.
                    for (ThemeConfigMeta.AppIcon icon : config.icons) {
                        icon.normalize();
                    }
                }
            }
            return config;
        } catch (Exception e) {
            // Any failure to open, decode or parse is logged and gives null, the same as a missing
            // file.
            AppLog.error("BackupRestoreService", "can't read " + file, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
