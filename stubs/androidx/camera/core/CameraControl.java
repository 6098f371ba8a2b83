/* Stand-in for androidx.camera (camera-core / camera-lifecycle), which no registry here serves; a camera is a device. Only the members the app calls. */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/** Controls of a bound camera. */
public interface CameraControl {
    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);
}
