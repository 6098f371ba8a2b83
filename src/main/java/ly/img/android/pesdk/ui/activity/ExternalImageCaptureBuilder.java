/*
 * ImgLyIntent subclass built only from a null Parcel.
 */
package ly.img.android.pesdk.ui.activity;

import android.os.Parcel;

class ExternalImageCaptureBuilder extends ImgLyIntent {

    protected ExternalImageCaptureBuilder() {
        super((Parcel) null);
    }
}
