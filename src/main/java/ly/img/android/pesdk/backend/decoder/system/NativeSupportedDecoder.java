/*
 * Decodes raster images from an Android resource ID or a Uri with the platform BitmapFactory and
 * BitmapRegionDecoder. decodeAsBitmap first tries to decode only the requested region with a
 * lazily created region decoder, falls back to a full sampled decode that is then cropped, and
 * finally rotates the result when rotationFix is nonzero. getDrawable wraps a full-size bitmap and
 * keeps it only while its pixel count stays within maxCacheSize. decodeSize reads only the
 * dimensions, and getRotation reports 0 here, which NativeSupportedDecoderWithExifRotation
 * overrides together with fixExifRotation.
 */
package ly.img.android.pesdk.backend.decoder.system;

import ly.img.android.pesdk.backend.model.chunk.RectCache;
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.license.ApplicationHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.Decoder;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.RasterDecoder;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.utils.BitmapUtils;

/**
 * Decodes with the normal Android System Decoder.
 *
 * @see BitmapFactory
 */
@Keep
public class NativeSupportedDecoder extends RasterDecoder {

    /**
     * Display density is read once at class load and scales the drawable cache limit below.
     */
    private static float density = ApplicationHolder.getResources().getDisplayMetrics().density;

    /**
     * Pixel-count limit for caching a drawable, 4096 * 4 * density squared rounded up; at density
     * 2 that is 4096 * 4 * 4 = 65536 pixels, at density 1.5 it is 36864.
     */
    private static int maxCacheSize = (int) Math.ceil(4096f * 4f * density * density);
    /**
     * A fair lock shared by every instance, so only one drawable is built at a time across all
     * decoders.
     */
    private static final Lock lock = new ReentrantLock(true);
    private BitmapRegionDecoder regionDecoder;

    /**
     * Set once a region decode throws anything other than an IOException; from then on this
     * instance goes straight to the full decode.
     */
    private boolean regionDecodeNotWorking = false;
    private Drawable drawable;
    /**
     * Degrees applied to every decoded bitmap; it stays 0 unless a subclass sets it, because
     * fixExifRotation here does nothing.
     */
    protected int rotationFix = 0;

    @Override
    public void fixExifRotation() {
    }

    /**
     * Construct a resource decoder
     *
     * @param resources  instance of the current android resources
     * @param resourceId the resource ID
     */
    @Keep
    public NativeSupportedDecoder(Resources resources, int resourceId) {
        super(resources, resourceId);
    }

    /**
     * Construct a Uri decoder
     *
     * @param resources instance of the current android resources
     * @param uri       a valid {@link Uri} to read data from
     */
    @Keep
    public NativeSupportedDecoder(Resources resources, Uri uri) {
        super(resources, uri);
    }

    private void destroyRegionDecoder() {
        if (regionDecoder != null) {
            regionDecoder.recycle();
        }
    }

    /**
     * Creates the region decoder on first use from a fresh input stream and closes that stream
     * even when creation throws; synchronized so concurrent callers get one shared instance.
     */
    private synchronized BitmapRegionDecoder getRegionDecoder() throws IOException {
        if (regionDecoder == null) {
            final InputStream inputStream = getInputStream();
            try {
                regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            } finally {
                inputStream.close();
            }
        }
        return regionDecoder;
    }

    @Override
    public Bitmap decodeAsBitmap(MultiRect predictedBounds, int scale) {

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at 1/scale of the width and height, so scale 4 turns a 4000x3000 source into
        // about 1000x750.
        opts.inSampleSize = scale;
        // Turns off density scaling so the output size depends only on inSampleSize.
        opts.inScaled = false;

        Bitmap decoded = null;

        if (predictedBounds != null && !regionDecodeNotWorking) {
            try {
                final Rect roundedRect = predictedBounds.getRoundOut();
                final BitmapRegionDecoder decoder = getRegionDecoder();
                // A region wider or taller than the whole image is not decoded; predictedBounds is
                // cleared so the fallback decodes and crops without bounds.
                if (roundedRect.width() <= decoder.getWidth() && roundedRect.height() <= decoder.getHeight()) {
                    decoded = decoder.decodeRegion(roundedRect, opts);
                } else {
                    predictedBounds = null;
                }

                RectCache.release(roundedRect);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException falls through to the full decode, without disabling region
                // decoding for later calls.
            } catch (Exception e) {
                // Any other failure switches region decoding off for this instance.
                Log.i("PESDK", "Region decoding not possible", e);
                regionDecodeNotWorking = true;
            }
        }


        // Reached when no bounds were given, region decoding is off, or the region decode failed
        // or returned null.
        if (decoded == null) {

            // We can not decode the image region with the BitmapRegionDecoder, so try a simple decode...
            switch (sourceType) {
                case RESOURCE:
                    Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), resourceId, opts);
                    // fallbackCrop may return its input unchanged, so the source is recycled only
                    // when a different bitmap came back, never the one that is returned.
                    decoded = Decoder.fallbackCrop(decodeResource, predictedBounds, scale);
                    if (decoded != decodeResource) {
                        decodeResource.recycle();
                    }
                    break;
                case URI:
                    try {
                        final InputStream inputStream = getInputStream();
                        // A null result means the stream could not be decoded; the stream is
                        // closed right away and a close failure is only logged.
                        final Bitmap decodeStream = BitmapFactory.decodeStream(inputStream, null, opts);
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (decodeStream != null) {
                            decoded = Decoder.fallbackCrop(decodeStream, predictedBounds, scale);
                            if (decoded != decodeStream) {
                                decodeStream.recycle();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // A missing Uri target leaves decoded null, so the method returns null.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        if (decoded == null) {
            return null;
        }

        if (rotationFix != 0) {
            Matrix rotationMatrix = TransformMatrix.obtain();
            rotationMatrix.setRotate(rotationFix);
            // Builds a rotated copy, for example 90 degrees turns a 400x300 bitmap into 300x400,
            // then recycles the unrotated original.
            Bitmap temp = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotationMatrix, false);
            decoded.recycle();
            decoded = temp;
        }

        return decoded;
    }

    @Override
    public Drawable getDrawable() {
        // The field is read once; null means no cached drawable, either not built yet or too large
        // to keep.
        Drawable drawable = this.drawable;
        if (drawable == null) {
            lock.lock();
            try {
                ImageSize size = getSize();
                BitmapDrawable newDrawable = new BitmapDrawable(getResources(),
                        getBitmap(size.width, size.height, true, null));

                // Only small images are cached: at density 2 a 256x256 image (65536 pixels) is
                // kept, while 257x256 is rebuilt on every call.
                if (size.width * size.height <= maxCacheSize) {
                    this.drawable = newDrawable;
                }
                drawable = newDrawable;
            } finally {
                lock.unlock();
            }
        }
        return drawable;
    }

    /**
     * Decodes only the dimensions of the bitmap
     *
     * @return the image size of the decoded source
     */
    @NonNull
    @Override
    public ImageSize decodeSize() {
        final InputStream inputStream;
        switch (sourceType) {
            case RESOURCE:
                return new ImageSize(BitmapUtils.getResourceSize(getResources(), resourceId));
            case URI:
                try {
                    inputStream = getInputStream();
                    int dim[] = BitmapUtils.getStreamSize(inputStream);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A zero or negative width or height is treated as no image and yields EMPTY.
                    if (dim[0] <= 0 || dim[1] <= 0) {
                        return ImageSize.EMPTY;
                    } else {
                        // Passes getRotation, which is 0 in this class and the EXIF angle in the
                        // subclass.
                        ImageSize imageSize = new ImageSize(dim, getRotation());
                        return imageSize;
                    }
                } catch (FileNotFoundException e) {
                    return ImageSize.EMPTY;
                }
        }
        // Reached by any source type other than RESOURCE or URI.
        throw new ImageSource.UnsupportedSourceException();
    }

    @Override
    public int getRotation() {
        // This will not detect any orientation
        return 0;
    }
}
