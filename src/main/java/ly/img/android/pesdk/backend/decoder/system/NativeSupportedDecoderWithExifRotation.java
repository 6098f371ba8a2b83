/*
 * Adds EXIF orientation to NativeSupportedDecoder: getRotation reads the angle from the input
 * stream once and caches it, and fixExifRotation copies it into rotationFix so later decodes
 * rotate their bitmaps.
 */
package ly.img.android.pesdk.backend.decoder.system;

import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.Keep;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.utils.BitmapUtils;

@Keep
public class NativeSupportedDecoderWithExifRotation extends NativeSupportedDecoder {

    @Keep
    public NativeSupportedDecoderWithExifRotation(Resources resources, int resourceId) {
        super(resources, resourceId);
    }

    @Keep
    public NativeSupportedDecoderWithExifRotation(Resources resources, Uri uri) {
        super(resources, uri);
    }

    /**
     * -1 marks the angle as not yet read; a missing file stores 0, so the read is not retried.
     */
    private int exifRotation = -1;

    @Override
    public void fixExifRotation() {
        // Must run before decodeAsBitmap for decoded bitmaps to come out rotated.
        rotationFix = getRotation();
    }


    @Override
    public int getRotation() {
        if (exifRotation == -1) {
            try {
                final InputStream inputStream = getInputStream();
                exifRotation = BitmapUtils.getStreamRotation(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                exifRotation = 0;
            }
        }
        return exifRotation;
    }

}
