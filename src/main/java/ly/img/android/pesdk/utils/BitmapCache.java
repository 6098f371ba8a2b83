/*
 * Hands out bitmaps of a requested width, height and config through one shared instance, next to
 * an LRU map whose capacity is measured in bytes against a tenth of the heap limit. obtainBitmap
 * first asks findCached for an existing bitmap, which it clears to transparent. Otherwise it
 * creates a new bitmap, or a 1x1 ALPHA_8 one when either side is not positive.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;

import java.util.LinkedHashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.ImageSize;

public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();


    private static final Lock lock = new ReentrantLock();

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    private final LruCache<ImageSize, LinkedHashSet<Bitmap>> cache;

    {
        // Capacity is a tenth of the maximum heap in bytes, clamped so the long fits the int
        // LruCache takes; a 512 MiB heap gives 53687091.
        final int multiplicator = Math.min((int) (Runtime.getRuntime().maxMemory() / 10), Integer.MAX_VALUE - 1);

        cache = new LruCache<ImageSize, LinkedHashSet<Bitmap>>(multiplicator) {
            @Override
            protected int sizeOf(ImageSize key, LinkedHashSet<Bitmap> value) {
                return entrySize(key, value);
            }

            protected int entrySize(ImageSize key, LinkedHashSet<Bitmap> value) {
                // Counts 4 bytes per pixel for every bitmap in the set whatever the config, so
                // 100x50 with 3 bitmaps weighs 60000.
                return key.width * key.height * value.size() * 4;
            }
        };
    }

    public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return obtainBitmap(new ImageSize(width, height, config));
    }

    public Bitmap obtainBitmap(ImageSize imageSize) {
        Bitmap bmp = findCached(imageSize);
        if (bmp != null) {
            bmp.eraseColor(Color.TRANSPARENT);
        } else if (imageSize.width <= 0 || imageSize.height <= 0) {
            // Bitmap.createBitmap throws for a non-positive side, so a 1x1 bitmap is returned
            // instead.
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        } else {
            bmp = Bitmap.createBitmap(imageSize.width, imageSize.height, imageSize.config);
        }
        return bmp;
    }

    public Bitmap findCached(ImageSize imageSize) {
        return null;
    }
}
