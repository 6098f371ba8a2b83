/*
 * ImgLyIntent subclass built only from a null Parcel.
 */
package ly.img.android.pesdk.ui.activity;

import android.os.Parcel;

public class ExternalVideoCaptureBuilder extends ImgLyIntent{
    protected ExternalVideoCaptureBuilder() {
        super((Parcel) null);
    }
}
