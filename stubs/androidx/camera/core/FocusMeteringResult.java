/* Stand-in for androidx.camera (camera-core / camera-lifecycle), which no registry here serves; a camera is a device. Only the members the app calls. */
package androidx.camera.core;

/** The outcome of a focus pass. */
public final class FocusMeteringResult {
}
