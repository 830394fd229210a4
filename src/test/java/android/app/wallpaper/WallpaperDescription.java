// A repair of the host: Robolectric 4.18.1's ShadowWallpaperManager names this class, which SDK 35 lacks.
package android.app.wallpaper;

/**
 * Declares the type with no members, so tests can load it.
 */
public class WallpaperDescription {
}
