package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the SDK 35
 * jar lacks, so WallpaperManager cannot even load without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
