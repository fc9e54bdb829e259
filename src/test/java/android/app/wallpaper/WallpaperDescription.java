/*
 * Part of the host, not of the app: Robolectric 4.18.1's wallpaper shadow names this class of a
 * later Android release, which the SDK 35 jar lacks, so WallpaperManager could not load at all.
 * An empty class lets the shadow load; nothing in the app uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
