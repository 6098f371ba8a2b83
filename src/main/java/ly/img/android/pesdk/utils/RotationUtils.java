/*
 * Reads the EXIF orientation of an image from a stream or a file path and turns it into 0, 90, 180
 * or 270 degrees. Data that cannot be read gives 0.
 */
package ly.img.android.pesdk.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** The clockwise rotation in degrees that the EXIF orientation of an image asks for. */
public final class RotationUtils {

    private RotationUtils() {
    }

    public static int getStreamRotation(InputStream stream) {
        try {
            return toDegrees(new ExifInterface(stream));
        } catch (IOException | RuntimeException e) {
            // Read and parse failures count as no rotation, so callers get 0 instead of an
            // exception.
            return 0;
        }
    }

    public static int getFileRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag reads as normal and gives 0. Each mirrored orientation (transpose, flip
        // vertical, transverse) gives the angle it is grouped with, and its mirroring is not part
        // of the result.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }
}
