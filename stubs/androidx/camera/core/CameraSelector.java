/* Stand-in for androidx.camera (camera-core / camera-lifecycle), which no registry here serves; a camera is a device. Only the members the app calls. */
package androidx.camera.core;

/** Chooses the back or the front lens. */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
