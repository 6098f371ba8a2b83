/* Stand-in for androidx.camera (camera-core / camera-lifecycle), which no registry here serves; a camera is a device. Only the members the app calls. */
package androidx.camera.core;

/** A use case bound to a camera (preview, capture). */
public abstract class UseCase {
}
