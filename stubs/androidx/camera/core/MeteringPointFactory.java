/* Stand-in for androidx.camera (camera-core / camera-lifecycle), which no registry here serves; a camera is a device. Only the members the app calls. */
package androidx.camera.core;

import android.graphics.PointF;

/** Turns view coordinates into metering points through convertPoint. */
public abstract class MeteringPointFactory {
    public static float getDefaultPointSize() {
        return 0.15f;
    }

    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y, float size) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y, size);
    }
}
