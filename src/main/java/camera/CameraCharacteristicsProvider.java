package camera;

import android.graphics.Rect;

/** The characteristics of one camera that the capture features read. */
public interface CameraCharacteristicsProvider {
    /** The sensor's active array, or null when the camera does not report it. */
    Rect getActiveArraySize();

    Float getMinZoomRatio();

    Float getMaxZoomRatio();

    /** The maximum digital zoom, or null when the camera does not report it. */
    Float getMaxDigitalZoom();
}
