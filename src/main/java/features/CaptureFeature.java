package features;

import android.hardware.camera2.CaptureRequest;

import camera.CameraCharacteristicsProvider;

/** A setting that a camera applies to each capture request. */
public abstract class CaptureFeature {
    protected final CameraCharacteristicsProvider characteristics;

    protected CaptureFeature(CameraCharacteristicsProvider characteristics) {
        this.characteristics = characteristics;
    }

    public abstract void applyTo(CaptureRequest.Builder requestBuilder);
}
