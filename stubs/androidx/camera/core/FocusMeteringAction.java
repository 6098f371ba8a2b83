/* Stand-in for androidx.camera (camera-core / camera-lifecycle), which no registry here serves; a camera is a device. Only the members the app calls. */
package androidx.camera.core;

import java.util.Collections;
import java.util.List;

/** Focus and metering on one point. */
public final class FocusMeteringAction {
    private final MeteringPoint point;

    private FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public List<MeteringPoint> getMeteringPointsAf() {
        return Collections.singletonList(point);
    }

    public static final class Builder {
        private final MeteringPoint point;

        public Builder(MeteringPoint point) {
            this.point = point;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
