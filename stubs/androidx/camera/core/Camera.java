/* Stand-in for androidx.camera (camera-core / camera-lifecycle), which no registry here serves; a camera is a device. Only the members the app calls. */
package androidx.camera.core;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/** A bound camera: its focus future completes at once and keeps the last action it ran. */
public final class Camera implements CameraControl {
    private FocusMeteringAction focusAction;

    public CameraControl getCameraControl() {
        return this;
    }

    public FocusMeteringAction getFocusAction() {
        return focusAction;
    }

    @Override
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        focusAction = action;
        return Futures.immediateFuture(new FocusMeteringResult());
    }
}
