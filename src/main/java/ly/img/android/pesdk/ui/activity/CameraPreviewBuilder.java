/*
 * Intent builder for CameraPreviewActivity. The public constructor hands the calling activity and
 * that class to ImgLyIntent. The protected one passes a null Parcel.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.os.Parcel;

public class CameraPreviewBuilder extends ImgLyIntent {

    public static final Class activityClass = CameraPreviewActivity.class;


    public CameraPreviewBuilder(Activity activity) {
        super(activity, activityClass);
    }

    protected CameraPreviewBuilder() {
        super((Parcel) null);
    }
}
