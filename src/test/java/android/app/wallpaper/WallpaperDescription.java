package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this class of a later SDK in its
 * method signatures, and SDK 35 does not have it, so WallpaperManager could not load at all. It is
 * never used beyond being found.
 */
public final class WallpaperDescription {
}
