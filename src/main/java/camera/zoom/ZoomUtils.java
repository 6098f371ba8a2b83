/*
 * Clamps a requested zoom into a range, or turns it into a centered crop rectangle.
 */
package camera.zoom;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.MathUtils;

abstract class ZoomUtils {
    static Float computeZoom(float inValue, float minZoom, float maxZoom) {
        return MathUtils.clamp(inValue, minZoom, maxZoom);
    }

    // Region around the center whose size shrinks with the zoom factor.
    static Rect computeCropRegion(float inValue, Rect cropRegion, float minZoom, float maxZoom) {
        float zoom = computeZoom(inValue, minZoom, maxZoom);
        int centerX = cropRegion.width() / 2;
        int centerY = cropRegion.height() / 2;
        // E.g. width 4000 at zoom 2.0 gives centerX 2000 and deltaX 1000, so x spans 1000..3000;
        // cropRegion.left and top are not added.
        int deltaX = (int)(0.5F * (float)cropRegion.width() / zoom);
        int deltaY = (int)(0.5F * (float)cropRegion.height() / zoom);
        return new Rect(centerX - deltaX, centerY - deltaY, centerX + deltaX, centerY + deltaY);
    }
}
