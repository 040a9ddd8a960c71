/*
 * Builds Universal Image Loader display options for three cases: uncached, disk-only, and the
 * cached head icon with a fallback picture. Each call makes a fresh options object.
 */
package utils;

import android.graphics.Bitmap;

import com.evdevex.btc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the image loader.
 */
public class ImageLoadOptions {

    private static ImageLoadOptions mInstance;

    /**
     * Lazily made shared instance; it holds no state.
     */
    public static synchronized ImageLoadOptions getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoadOptions();
        }
        return mInstance;
    }

    /** For files that are rewritten under the same path (e.g. the crop output): never cached. */
    public DisplayImageOptions noCache() {
        // RGB_565 uses 2 bytes a pixel instead of 4 and drops alpha; considerExifParams lets the
        // loader turn photos by their EXIF orientation.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** Cached on disk only, not kept in memory (large pictures). */
    public DisplayImageOptions onlyCacheOnDisc() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** The user's head icon, showing the default head icon while loading, for no URL and on failure. */
    public DisplayImageOptions headicon_pic() {
        // Cached in memory and on disk, so a repeated head icon shows without reloading; the same
        // mipmap covers loading, a missing URL and failure.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.headicon)
                .showImageForEmptyUri(R.mipmap.headicon)
                .showImageOnFail(R.mipmap.headicon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
