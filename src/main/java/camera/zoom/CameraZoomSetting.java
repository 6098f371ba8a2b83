/*
 * Holds the zoom range a camera reports and writes the chosen zoom into each capture request. The
 * constructor reads the range once from the characteristics provider. setZoom only stores a value.
 * applyTo clamps that value into the range when the request is built, sending it either as a zoom
 * ratio or as a centered crop rectangle from ZoomUtils, depending on what the platform supports.
 */
package camera.zoom;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;

import camera.CameraCharacteristicsProvider;
import camera.PlatformFeatures;

import features.CaptureFeature;

public class CameraZoomSetting extends CaptureFeature {
    private static final Float DEFAULT_ZOOM = 1.0F;
    /**
     * Full active sensor array; the crop rectangle for a zoom level is cut from it.
     */
    private final Rect cropRegion;
    private final boolean zoomSupported;
    private Float minZoom;
    private final Float maxZoom;
    /**
     * Requested zoom, stored unclamped; it starts at 1.0.
     */
    private Float zoom;

    public CameraZoomSetting(CameraCharacteristicsProvider characteristics) {
        super(characteristics);
        this.zoom = DEFAULT_ZOOM;
        this.minZoom = DEFAULT_ZOOM;
        this.cropRegion = characteristics.getActiveArraySize();
        // Without an active array size zoom is not supported.
        if (this.cropRegion == null) {
            this.maxZoom = this.minZoom;
            this.zoomSupported = false;
        } else {
            if (PlatformFeatures.supportsZoomRatio()) {
                this.minZoom = characteristics.getMinZoomRatio();
                this.maxZoom = characteristics.getMaxZoomRatio();
            } else {
                this.minZoom = DEFAULT_ZOOM;
                Float maxDigitalZoom = characteristics.getMaxDigitalZoom();
                // A missing digital zoom, or one below 1.0, collapses the range to 1.0..1.0.
                this.maxZoom = maxDigitalZoom == null || maxDigitalZoom < this.minZoom ? this.minZoom : maxDigitalZoom;
            }

            // Zoom counts as supported only when max is strictly above min; a range of 1.0..1.0
            // gives false.
            this.zoomSupported = Float.compare(this.maxZoom, this.minZoom) > 0;
        }
    }

    @Override
    public void applyTo(CaptureRequest.Builder requestBuilder) {
        // Without a usable range the request builder is left untouched.
        if (!this.isZoomSupported()) {
            return;
        }
        if (PlatformFeatures.supportsZoomRatio()) {
            requestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, ZoomUtils.computeZoom(this.zoom, this.minZoom, this.maxZoom));
        } else {
            Rect cropRegion = ZoomUtils.computeCropRegion(this.zoom, this.cropRegion, this.minZoom, this.maxZoom);
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        }
    }

    public boolean isZoomSupported() {
        return this.zoomSupported;
    }

    public float getMaxZoom() {
        return this.maxZoom;
    }

    public float getMinZoom() {
        return this.minZoom;
    }

    public void setZoom(Float zoom) {
        this.zoom = zoom;
    }
}
