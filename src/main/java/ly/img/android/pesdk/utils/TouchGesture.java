/*
 * Wraps a MotionEvent with a transform matrix and derives pinch, rotation, movement and tap
 * information across events. Gestures come from a small static pool: obtain returns a secondary
 * gesture whose init first builds a primary parent from the same event, and recycle returns both.
 * During init, each gesture compares the event with a static TouchHistory chain (one for primary,
 * one for secondary) to get a TransformDiff, updates tap timing on down and up, and restarts the
 * history when the pointer count changes. The histories and tap flags are static, so every gesture
 * shares them, and TransformDiff objects are pooled in the same way.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.PoolKey;
import ly.img.android.pesdk.backend.model.chunk.RectParent;
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix;

public class TouchGesture implements RectParent {
    /**
     * Holds up to six recycled gestures; recycle puts a gesture in the first empty slot and keeps
     * nothing when all six are full.
     */
    private static final TouchGesture[] pool = new TouchGesture[6];
    private static final Matrix identityMatrix = new Matrix();
    /**
     * Time of the last ACTION_DOWN in ms, set back to zero while more than one pointer is down, so
     * the 200 ms tap check then fails.
     */
    private static long lastTapTime = 0;
    private static final TouchHistory secondaryHistory = new TouchHistory();
    private static final TouchHistory primaryHistory = new TouchHistory();
    private static boolean lastTap = false;
    private static boolean lastTapConsumed = false;
    /**
     * True when a down follows an unconsumed tap within 200 ms; the next qualifying up copies it
     * into lastTapConsumed.
     */
    private static boolean pendingTap = false;

    private MotionEvent event;
    private TransformMatrix matrix;
    private boolean recycled;
    private boolean ended;
    private boolean primary = false;
    private TouchGesture parent;

    private float[] point;

    private TouchGesture(MotionEvent event, Matrix matrix, boolean primary) {
        init(event, matrix, primary);
    }

    /**
     * Moves each smoothed value a tenth of the way toward the new one, so smoothed 10 and now 20
     * gives 11. With no previous array, or a length mismatch, the new array is returned and
     * becomes the smoothed state.
     */
    private static float[] smooth(float[] now, float[] smoothed) {
        if (smoothed == null || smoothed.length != now.length) {
            return now;
        }

        for (int i = 0; i < now.length; i++) {
            float delta = now[i] - smoothed[i];
            delta *= 0.1f;
            smoothed[i] += delta;
        }

        return smoothed;
    }

    public static TouchGesture obtain(MotionEvent ev) {
        return obtainFromPool(ev, identityMatrix, false);
    }

    public static TouchGesture obtain(MotionEvent ev, Matrix matrix) {
        return obtainFromPool(ev, matrix, false);
    }

    /**
     * Each slot is cleared as it is read, and a recycled entry is re-initialised while the pool
     * lock is held; a new gesture is built when none is recycled.
     */
    private static TouchGesture obtainFromPool(MotionEvent ev, Matrix matrix, boolean primary) {
        TouchGesture src = null;
        synchronized (pool) {
            for (int i = 0; i < pool.length; i++) {
                if (pool[i] != null) {
                    src = pool[i];
                    pool[i] = null;
                    if (src != null && src.recycled) {
                        src.init(ev, matrix, primary);
                        return src;
                    }
                }
            }
        }
        return new TouchGesture(ev, matrix, primary);
    }

    /**
     * Drops the smoothing state for this side and rewrites its history chain from the current
     * event, so later diffs measure from here; it also marks the gesture ended.
     */
    private void updateHistory() {
        if (primary) {
            TouchHistory.smoothedPrimary = null;
            primaryHistory.update(this);
            ended = true;
        } else {
            TouchHistory.smoothedSecondary = null;
            secondaryHistory.update(this);
            ended = true;
        }
    }

    private void init(MotionEvent event, Matrix matrix, boolean primary) {
        this.recycled = false;
        this.ended = false;

        this.point = null;
        this.primary = primary;

        // A secondary gesture builds its primary parent from the same event with the identity
        // matrix, and the parent's init runs the primary history and tap logic first.
        if (primary) {
            this.parent = this;
        } else {
            this.parent = TouchGesture.obtainFromPool(event, TouchGesture.identityMatrix, true);
        }
        this.event = event;

        // The TransformMatrix survives pool reuse and is only overwritten.
        if (this.matrix == null) {
            this.matrix = TransformMatrix.obtain();
        }
        this.matrix.set(matrix);

        // The event and matrix must already be set here, because computing the diff reads pointers
        // and maps them through the matrix.
        TransformDiff history = getHistory();

        long timeDelta = System.currentTimeMillis() - lastTapTime;

        switch (getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (primary) {
                    // A down is pending when the previous up was a tap that is not yet consumed,
                    // came less than 200 ms after the last down, and the pinch distance changed by
                    // under 15.
                    pendingTap = lastTap && !lastTapConsumed && timeDelta < 200 && history.distanceDiff < 15;
                }
                lastTap = false;
                lastTapConsumed = false;
                updateHistory();
                lastTapTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // An up within 200 ms of its down and with a distance change under 15 marks a tap;
                // the pending flag from the down decides whether it counts as consumed.
                if (primary && timeDelta < 200 && history.distanceDiff < 15) {
                    lastTap = true;
                    lastTapConsumed = pendingTap;
                }
                break;
            }
        }

        history.recycle();

        // While more than one pointer is down, the tap timer is voided.
        if (getPointerCount() != 1) {
            lastTapTime = 0;
        }

        TouchHistory history2 = primary ? primaryHistory : secondaryHistory;
        // A change in pointer count, except on release, restarts the history so diffs do not jump
        // between one-finger and two-finger centres.
        if (history2.getPointerCount() != getPointerCount() && !isActionUp()) {
            updateHistory();
        }
    }

    public float[] getPoint(int i) {
        float[] foo = new float[2];
        getPoint(i, foo);
        return foo;
    }

    /**
     * Writes the raw coordinates of pointer i into dst and maps them through this gesture's matrix
     * in place.
     */
    public float[] getPoint(int i, float[] dst) {
        dst[0] = event.getX(i);
        dst[1] = event.getY(i);
        matrix.mapPoints(dst);
        return dst;
    }

    /**
     * @return the parent TouchGesture .
     */
    public TouchGesture getParent() {
        return parent;
    }

    /**
     * A secondary gesture defers to its primary parent, and both read the same static flag.
     */
    public boolean isTapped() {
        //noinspection SimplifiableIfStatement
        if (primary) {
            return lastTap;
        } else {
            return parent.isTapped();
        }
    }

    public boolean isTapConsumed() {
        return lastTapConsumed;
    }

    public boolean hasLastPoint() {
        return point != null;
    }

    public boolean isEnded() {
        return ended;
    }

    /**
     * Uses a pooled MappedPoint, which finally returns to its pool even when contains throws.
     */
    public boolean isPointerInside(int i, MultiRect rect, TransformMatrix matrix) {
        MappedPoint mappedPoint = MappedPoint.obtain();
        try {
            mappedPoint.setTransformation(matrix, 1, 1);

            mappedPoint.set(
                    event.getX(i), event.getY(i), 0, 0);

            return rect.contains(mappedPoint.getX(), mappedPoint.getY());
        } finally {
            mappedPoint.recycle();
        }
    }

    public boolean isInside(MultiRect rect) {
        return isPointerInside(0, rect, null);
    }

    public boolean isActionUp() {
        return getActionMasked() == MotionEvent.ACTION_UP;
    }

    /** Gives this gesture back to its pool when the key is recycled. */
    public TouchGesture use(PoolKey key) {
        return key.track(this);
    }

    public TransformDiff getHistory() {
        if (primary) {
            return primaryHistory.computeDiff(this);
        } else {
            return secondaryHistory.computeDiff(this);
        }
    }

    /**
     *
     * @param x point x for the lastPoint
     * @param y point y for the lastPoint
     */
    public void setLastPoint(float x, float y) {
        // The point is stored in raw event space by mapping it through the inverse matrix,
        // matching how histories store pointers. If the history was already written for this
        // event, it is rewritten so the point takes part.
        point = new float[]{x, y};
        TransformMatrix matrix = this.matrix.obtainInverted();
        matrix.mapPoints(point);
        matrix.recycle();
        if (isEnded()) {
            updateHistory();
        }
    }

    @Override
    public void recycle() {
        // The flag makes repeat calls do nothing. For a primary gesture the parent is the gesture
        // itself, so the flag also stops the recursion.
        if (!recycled) {
            recycled = true;
            if (parent != null) {
                parent.recycle();
            }
            synchronized (TouchGesture.pool) {
                for (int i = 0; i < TouchGesture.pool.length; i++) {
                    if (TouchGesture.pool[i] == null) {
                        TouchGesture.pool[i] = this;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onRecycle() {

    }

    private RectParent parentRef = null;

    @Override
    public void setParentRef(RectParent parentRef) {
        this.parentRef = parentRef;
    }

    @Override
    public RectParent getParentRef() {
        return parentRef;
    }

    public int getActionMasked() {
        // Strips the pointer-index bits from the action value so it can be compared with the plain
        // action constants.
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    public float[] mapPoints(float[] dst) {
        // Computing a diff also updates the newest history entry, so this call advances the
        // tracked state.
        TransformDiff history = getHistory();
        history.copyCurrentPoint(dst);
        history.recycle();
        return dst;
    }

    /**
     * @return {@link MotionEvent#getPointerCount()}
     */
    public int getPointerCount() {
        return event.getPointerCount();
    }

    /**
     * A two-node chain: the head keeps the reference pointers from the last restart and next keeps
     * the latest ones. update writes both nodes, while computeDiff refreshes only next. Pointers
     * are stored raw and mapped through the gesture matrix only when diffs are computed.
     */
    private static class TouchHistory {
        private TouchHistory next;
        private float[][] points;
        private boolean usesPoint = false;
        private TransformMatrix matrix;

        /**
         * Smoothed output per side, shared by all histories and cleared whenever a history
         * restarts.
         */
        static float[] smoothedSecondary;
        static float[] smoothedPrimary;

        TouchHistory() {
            this.points = new float[1][2];
            matrix = TransformMatrix.obtain();
        }

        TransformDiff computeDiff(TouchGesture ev) {

            if (next == null) {
                next = new TouchHistory();
                next.update(ev);
            } else {
                // next follows the event only while the pointer count matches, so an added finger
                // freezes it until init restarts the chain.
                if (ev.getPointerCount() == next.getPointerCount()) {
                    next.update(ev);
                }
            }

            matrix.set(ev.matrix);

            float[] zero = getCenter();

            float[] current = next.getCenter();

            float distance = next.getDistance();
            float currentDistance = getDistance();
            // Positive when the fingers have moved apart since the reference was taken.
            float distanceDiff = distance - currentDistance;

            // Angle change in degrees in mapped space; unless exactly two points are stored, both
            // angles are 0.
            float angleDiff = next.getAngle(matrix) - getAngle(matrix);

            matrix.mapPoints(current);
            matrix.mapPoints(zero);

            matrix.mapRadius(distanceDiff);

            // Distance, distanceDiff and the scale ratio are smoothed together, but angle and
            // position are not; a reference distance of 100 and a current one of 150 give a diff
            // of 50 and a scale of 1.5 before smoothing.
            float[] res = new float[]{
                    next.getDistance(),
                    distanceDiff,
                    distance / currentDistance
            };
            // Smoothing is skipped when the reference holds a last point.
            if (!usesPoint) {
                if (ev.primary) {
                    res = smooth(res, smoothedPrimary);
                    smoothedPrimary = res;
                } else {
                    res = smooth(res, smoothedSecondary);
                    smoothedSecondary = res;
                }
            }

            float[][] nextPoints = next.points;

            // The previous position comes from the newest entry's second pointer, or from its
            // first when that entry holds a last point; with one stored point it is NaN.
            float xV = nextPoints.length > 1 ? next.usesPoint ? nextPoints[0][0] : nextPoints[1][0] : Float.NaN;
            float yV = nextPoints.length > 1 ? next.usesPoint ? nextPoints[0][1] : nextPoints[1][1] : Float.NaN;

            return TransformDiff.obtain(
                    res[0],
                    res[1],
                    angleDiff,
                    current[0] - zero[0],
                    current[1] - zero[1],
                    res[2],
                    current[0],
                    current[1],
                    zero[0],
                    zero[1],
                    xV,
                    yV
            );
        }

        float getAngle(Matrix a) {
            if (points.length == 2) {
                float[] point1 = points[0];
                float[] point2 = points[1];

                float[] points = new float[]{
                        point1[0],
                        point1[1],

                        point2[0],
                        point2[1],
                };

                a.mapPoints(points);

                // atan2 of the first point minus the second gives -180 to 180 degrees, which is
                // shifted into 0 to 360; a second point directly right of the first gives 180.
                float angle = (float) Math.toDegrees(Math.atan2(points[1] - points[3], points[0] - points[2]));
                if (angle < 0) {
                    angle += 360;
                }
                return angle;
            } else {
                return 0;
            }
        }

        float[] getCenter() {
            // With a last point, the centre is that point and not the midpoint of the fingers.
            if (usesPoint) {
                float[] point = this.points[1];
                return new float[]{point[0], point[1]};
            }
            if (points.length == 2) {
                float[] point1 = points[0];
                float[] point2 = points[1];
                return new float[]{(point1[0] + point2[0]) * 0.5f,
                        (point1[1] + point2[1]) * 0.5f};
            } else {
                float[] point = points[0];
                return new float[]{point[0], point[1]};
            }
        }

        public float getDistance() {
            if (points.length == 2) {
                float[] point1 = points[0];
                float[] point2 = points[1];

                float x1 = point1[0];
                float x2 = point2[0];
                float y1 = point1[1];
                float y2 = point2[1];

                float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

                // A floor of 1 keeps the scale division in computeDiff from dividing by zero.
                return Math.max(distance, 1);
            } else {
                return 1;
            }
        }

        int getPointerCount() {
            // A history that holds a last point counts as one pointer even though it stores two.
            return usesPoint ? 1 : points.length;
        }

        public void update(TouchGesture ev) {
            if (next != null) {
                next.update(ev);
            }
            usesPoint = ev.hasLastPoint();

            points = new float[usesPoint ? 2 : ev.getPointerCount()][];

            int min = Math.min(ev.getPointerCount(), points.length);
            for (int i = 0; i < min; i++) {
                float[] point = points[i];
                if (point == null) {
                    point = new float[2];
                    points[i] = point;
                }
                point[0] = ev.event.getX(i);
                point[1] = ev.event.getY(i);
            }
            // Slot 1 takes the last point, so only pointer 0 comes from the event.
            if (usesPoint) {
                float[] point = {ev.point[0], ev.point[1]};
                points[1] = point;
            }
        }
    }

    /**
     * A pooled result of computeDiff: the current distance, the changes against the reference
     * (distanceDiff, angleDiff, xDiff, yDiff, scale), and the current, reference and previous
     * positions.
     */
    public static class TransformDiff implements RectParent {
        /**
         * Keeps up to 20 recycled diffs; obtain reuses the first one it finds and allocates when
         * none is recycled.
         */
        private static final TransformDiff[] pool = new TransformDiff[20];

        public float distance;
        public float distanceDiff;
        public float scale;
        public float angleDiff;
        public float xDiff;
        public float yDiff;

        public float currentX;
        public float currentY;
        public float startX;
        public float startY;
        public float prevX;
        public float prevY;

        /**
         * Declared volatile so that a recycle on one thread is visible to obtain on another; the
         * pool array is guarded by synchronizing on it.
         */
        private volatile boolean isRecycled = false;

        private RectParent parentRef = null;

        private void copyCurrentPoint(float[] dst) {
            dst[0] = currentX;
            dst[1] = currentY;
        }

        private static TransformDiff obtain(float distance, float distanceDiff, float angleDiff,
                                            float xDiff, float yDiff,
                                            float scale,
                                            float currentX, float currentY,
                                            float startX, float startY,
                                            float prevX, float prevY) {
            TransformDiff src = null;
            synchronized (TransformDiff.pool) {
                for (int i = 0; i < TransformDiff.pool.length; i++) {
                    if (TransformDiff.pool[i] != null) {
                        src = TransformDiff.pool[i];
                        TransformDiff.pool[i] = null;
                        if (src != null && src.isRecycled) {
                            src.isRecycled = false;
                            return src.set(distance, distanceDiff, angleDiff,
                                    xDiff, yDiff,
                                    scale,
                                    currentX, currentY,
                                    startX, startY,
                                    prevX, prevY
                            );
                        }
                    }
                }
            }

            src = new TransformDiff();
            return src.set(distance, distanceDiff, angleDiff,
                    xDiff, yDiff,
                    scale,
                    currentX, currentY,
                    startX, startY,
                    prevX, prevY
            );
        }

        private TransformDiff set(float distance, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float prevX, float prevY) {
            this.distance = distance;
            this.distanceDiff = distanceDiff;
            this.angleDiff = angleDiff;
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scale = scale;
            this.currentX = currentX;
            this.currentY = currentY;
            this.startX = startX;
            this.startY = startY;
            this.prevX = prevX;
            this.prevY = prevY;
            return this;
        }

        /** Gives this diff back to its pool when the key is recycled. */
        public TransformDiff use(PoolKey key) {
            return key.track(this);
        }

        @Override
        public void recycle() {
            // Keeps the same diff from entering the pool twice.
            if (!isRecycled) {
                isRecycled = true;
                synchronized (TouchGesture.TransformDiff.pool) {
                    for (int i = 0; i < TouchGesture.TransformDiff.pool.length; i++) {
                        if (TouchGesture.TransformDiff.pool[i] == null) {
                            TouchGesture.TransformDiff.pool[i] = this;
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onRecycle() {

        }


        @Override
        public void setParentRef(RectParent parentRef) {
            this.parentRef = parentRef;
        }

        @Override
        public RectParent getParentRef() {
            return parentRef;
        }

        @Override
        public String toString() {
            return "TransformDiff{" +
                    "isRecycled=" + isRecycled +
                    ", distanceDiff=" + distanceDiff +
                    ", angleDiff=" + angleDiff +
                    ", xDiff=" + xDiff +
                    ", yDiff=" + yDiff +
                    ", scale=" + scale +
                    ", currentX=" + currentX +
                    ", currentY=" + currentY +
                    ", startX=" + startX +
                    ", startY=" + startY +
                    '}';
        }

    }
}
