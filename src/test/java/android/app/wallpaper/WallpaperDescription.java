package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * method signatures, so on SDK 35 WallpaperManager cannot even load without it.
 */
public final class WallpaperDescription {
}
