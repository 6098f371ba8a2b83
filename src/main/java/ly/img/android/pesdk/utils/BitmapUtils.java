/*
 * Static helpers that decode bitmaps from files and app resources, read their bounds, rotation and
 * resource names, and render drawables into bitmaps. The decoding paths first read only the
 * bounds, then use calculateSampleSize to size the decode against free memory, then decode the
 * pixels. decodeFileAdjusted can also rotate by the file's rotation and crop a centred square.
 * decodeResource first tries raw pixels stored in memoryFiles under the resource ID and falls back
 * to normal decoding when reading them fails.
 */
package ly.img.android.pesdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.MemoryFile;
import android.util.SparseArray;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.license.AppContextHolder;
import app.license.ApplicationHolder;
import app.license.DrawableIds;

public abstract class BitmapUtils {
    /**
     * An empty Bitmap for blank placeholder
     */
    public static final Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
    /**
     * An alias name of {@link #placeholder}
     */
    public static final Bitmap blankBitmap = placeholder;
    /**
     * An alias name of {@link #placeholder}
     */
    public static final Bitmap NOTHING_BITMAP = placeholder;
    /**
     * Raw pixel data keyed by resource ID; decodeResource copies an entry straight into a new
     * ARGB_8888 bitmap at the resource's decoded bounds.
     */
    public static SparseArray<MemoryFile> memoryFiles = new SparseArray<MemoryFile>();

    public static boolean isGif(int resID) {
        return hasExtension(resID, "gif");
    }

    public static boolean isXml(int resID) {
        return hasExtension(resID, "xml");
    }

    /**
     * Resolves the resource's backing file path and compares it, lowercased, against each
     * extension with a leading dot; an unknown ID or no match gives false, and
     * res/drawable/anim.GIF matches "gif".
     */
    public static boolean hasExtension(int resID, String... fileExtension) {
        try {
            Resources resources = AppContextHolder.getResources();
            TypedValue typedValue = new TypedValue();
            resources.getValue(resID, typedValue, true);
            String file = typedValue.string.toString().toLowerCase();

            for (String extension : fileExtension) {
                if (file.endsWith("." + extension)) {
                    return true;
                }
            }
        } catch (Resources.NotFoundException e) {
            // ID do not exist
        }
        return false;
    }

    private static Bitmap decodeSampled(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        calculateSampleSize(options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPreferQualityOverSpeed = false;
        options.inDither = false;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path, int maxSize, boolean forceSquare) {
        return decodeFileAdjusted(path, maxSize, forceSquare, true);
    }

    public static Bitmap decodeFileAdjusted(String path, int maxSize, boolean forceSquare, boolean applyRotation) {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // The sample size is the integer ratio of the longer side to maxSize: a 4000-pixel side
        // with maxSize 1000 gives 4, while 1500 gives 1. A maxSize of 0 or less means no
        // downsampling.
        int imageBase = Math.max(options.outWidth, options.outHeight);
        if (imageBase > maxSize && maxSize > 0) {
            options.inSampleSize = imageBase / maxSize;
        } else {
            options.inSampleSize = 1;
        }

        bitmap = BitmapUtils.decodeSampled(path, options.inSampleSize);
        if (bitmap == null) {
            return null;
        }

        if (applyRotation) {
            int rotate = getFileRotation(path);
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);

                // The rotated result is a new bitmap whose width and height swap at 90 and 270
                // degrees, which is why the crop below reads the sizes again.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
        }

        if (forceSquare && bitmap.getWidth() != bitmap.getHeight()) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                // Keeps the centred square of the shorter side: a 400x300 bitmap keeps x from 50
                // to 350.
                bitmap = Bitmap.createBitmap(bitmap,
                        (bitmap.getWidth() - bitmap.getHeight()) / 2,
                        0,
                        bitmap.getHeight(),
                        bitmap.getHeight());
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
            }
        }
        return bitmap;
    }

    public static Bitmap decodeResource(Resources resources, int resID) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resID, options);

        calculateSampleSize(options);

        options.inJustDecodeBounds = false;

        MemoryFile file = memoryFiles.get(resID);
        Bitmap bitmap;

        if (file != null) {
            PerformanceMonitor PerfMon = new PerformanceMonitor();
            PerfMon.start("Load from Memory");
            try {


                // The stored bytes are copied as is, so they must be ARGB_8888 pixels, 4 bytes
                // each, in the bounds just read.
                bitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, options.inPreferredConfig);

                InputStream stream = file.getInputStream();

                byte[] buffer = new byte[4096];

                // Holds exactly width*height*4 bytes, so stored data must not be longer than that,
                // or put throws.
                ByteBuffer byteBuffer = ByteBuffer.allocate(options.outWidth * options.outHeight * 4);

                int read;
                while ((read = stream.read(buffer)) != -1) {
                    byteBuffer.put(buffer, 0, read);
                }
                // Moves the position back to zero so copyPixelsFromBuffer reads from the first
                // byte.
                byteBuffer.rewind();
                bitmap.copyPixelsFromBuffer(byteBuffer);

                return bitmap;
            } catch (IOException e) {
                // fall back to decoding the resource
            } finally {
                // Stops the timer on both the return path and the fallback path.
                PerfMon.stop();
            }
        }

        // Reached when no memory file exists for the ID or reading it threw an IOException.
        return BitmapFactory.decodeResource(resources, resID, options);
    }


    public static int[] getResourceSize(Resources resources, int resID) {
        // Index 0 is the width and index 1 the height, both from a bounds-only decode that
        // allocates no pixels; a resource that fails to decode reports -1.
        int[] fooReturn = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resID, options);
        fooReturn[0] = options.outWidth;
        fooReturn[1] = options.outHeight;

        return fooReturn;
    }

    public static int[] getStreamSize(InputStream stream) {
        int[] fooReturn = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reading the bounds consumes the stream, so decoding its pixels later needs a fresh or
        // reset stream.
        BitmapFactory.decodeStream(stream, null, options);
        fooReturn[0] = options.outWidth;
        fooReturn[1] = options.outHeight;

        return fooReturn;
    }

    //uses Bitmaps in Resources
    public static Bitmap drawableToBitmap(Resources resources, int resID) {
        Drawable drawable = resources.getDrawable(resID);
        if (drawable != null) {
            // Drawables without an intrinsic size report -1, so both sides are clamped to at least
            // 1 pixel.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);

            Bitmap bitmap = Bitmap.createBitmap(
                    width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set only when neither side is 1; otherwise the drawable keeps the bounds
            // it already had.
            if (width != 1 && height != 1) {
                drawable.setBounds(0, 0, width, height);
            }
            drawable.draw(canvas);
            return bitmap;
        }
        return placeholder;
    }

    private static long getFreeMemory() {
        return SystemUtils.MemoryInfo.getFreeMemory();
    }

    public static int getStreamRotation(InputStream stream) {
        return RotationUtils.getStreamRotation(stream);
    }

    public static int getFileRotation(String path) {
        return RotationUtils.getFileRotation(path);
    }

    public static String getResourceName(int id) {
        try {
            Resources resources = AppContextHolder.getResources();
            TypedValue typedValue = new TypedValue();
            resources.getValue(id, typedValue, true);
            String string = typedValue.coerceToString().toString();
            // Keeps the text after the last slash, so res/drawable/icon.png becomes icon.png.
            return string.substring(string.lastIndexOf("/") + 1);
        } catch (Resources.NotFoundException notFound) {
            // ID do not exist
        }
        return null;
    }

    /**
     * Raises inSampleSize until twice the sampled size fits in free memory. It first runs gc when
     * free memory is under 1.5 times that size. A free memory that reads as 0 or less is unknown
     * and leaves the sample size as it is.
     */
    private static void calculateSampleSize(BitmapFactory.Options options) {
        // A sample size below 1 is raised to 1 so the divisor below is never zero.
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }
        if (getFreeMemory() <= 0) {
            return;
        }

        // The estimated decoded size is width*height*4 divided by inSampleSize squared: a
        // 4000x3000 image at sample 2 is 12,000,000 bytes, so gc runs when under 18,000,000 bytes
        // are free.
        if (getFreeMemory() < (options.outWidth * options.outHeight * 4) / (options.inSampleSize * options.inSampleSize) * 1.5f) {
            System.gc();
            System.gc();
        }

        // Stops once free memory reaches twice the estimate. With 20,000,000 bytes free, the
        // 4000x3000 image at sample 2 needs 24,000,000, so the loop moves to 3, which needs
        // 10,666,666.
        while (getFreeMemory() < (options.outWidth * options.outHeight * 4) / (options.inSampleSize * options.inSampleSize) * 2f) {
            options.inSampleSize++;
        }
    }

    /** A new empty 1x1 bitmap, like {@link #placeholder}. */
    public static Bitmap createEmptyBitmap() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap loadPlaceholder() {
        // When the resource cannot be decoded, the caller gets its own immutable copy of the
        // shared 1x1 placeholder.
        Bitmap bitmap = BitmapFactory.decodeResource(ApplicationHolder.getResources(), DrawableIds.placeholder);
        if (bitmap == null) {
            bitmap = placeholder.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }
}
