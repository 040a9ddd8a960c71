/*
 * Wraps the library's shared ImageLoader. Every getmImageLoader call returns that one loader,
 * which displays nothing until initImageLoader has given it a configuration.
 */
package utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Holds the Universal Image Loader, set up once from BApp with the app's picture cache folder.
 */
public class ImageLoaderUtil {

    private static ImageLoaderUtil mInstance;
    /**
     * Cached reference to ImageLoader.getInstance(), filled on first use.
     */
    private ImageLoader mImageLoader;

    public static synchronized ImageLoaderUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil();
        }
        return mInstance;
    }

    /**
     * @param cacheDir folder of the disk cache; the app's own cache folder is used while it can't
     *                 be made
     */
    public void initImageLoader(Context context, String cacheDir) {
        // The disk cache never evicts by size, and the second folder is its reserve. The defaults
        // cache in memory and on disk and follow EXIF orientation, for display calls made without
        // options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(new File(cacheDir), StorageUtils.getCacheDirectory(context)))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build())
                .build();
        // init applies the configuration; the library ignores a second call once it is
        // initialised.
        getmImageLoader().init(config);
    }

    public ImageLoader getmImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
        }
        return mImageLoader;
    }
}
