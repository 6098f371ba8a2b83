/*
 * Lazily builds and caches four PatchRects layouts that subclasses compute in the create methods.
 * Each getter returns its cached layout, or calls a create method once and stores the result.
 * updateBounds stores new bounds and the sizes derived from them, then clears all four caches so
 * the next getter call rebuilds them. Only updateBounds is synchronized; the getters are not.
 */
package frame;

import android.graphics.Rect;
import android.graphics.RectF;

import ly.img.android.pesdk.backend.frame.PatchRects;

public abstract class FrameCacheBase {
    private PatchRects cachedFrameA;
    private PatchRects cachedFrameB;
    private PatchRects cachedFrameC;
    private PatchRects cachedFrameD;
    protected final Rect bounds = new Rect();
    /**
     * Shorter side of the bounds, in pixels.
     */
    protected float minSize;
    /**
     * minSize times pixel density, rounded up; e.g. 300 px at density 2.25 gives 675.
     */
    protected float scaledSize;

    /**
     * Takes origin and size rather than edges, so the right edge is x plus width.
     */
    protected static RectF createRectF(float x, float y, float width, float height) {
        return new RectF(x, y, x + width, y + height);
    }

    public abstract PatchRects createFrameA();

    public abstract PatchRects createFrameB();

    public abstract PatchRects createFrameC();

    public abstract PatchRects createFrameD();

    public PatchRects getFrameD() {
        PatchRects frame = this.cachedFrameD == null ? this.createFrameA() : this.cachedFrameD;
        this.cachedFrameD = frame;
        return frame;
    }

    public PatchRects getFrameB() {
        PatchRects frame = this.cachedFrameB == null ? this.createFrameB() : this.cachedFrameB;
        this.cachedFrameB = frame;
        return frame;
    }

    public PatchRects getFrameC() {
        PatchRects frame = this.cachedFrameC == null ? this.createFrameC() : this.cachedFrameC;
        this.cachedFrameC = frame;
        return frame;
    }

    public PatchRects getFrameA() {
        PatchRects frame = this.cachedFrameA == null ? this.createFrameD() : this.cachedFrameA;
        this.cachedFrameA = frame;
        return frame;
    }

    public synchronized void updateBounds(Rect bounds, float pixelDensity) {
        this.bounds.set(bounds);
        this.minSize = (float)Math.min(bounds.width(), bounds.height());
        this.scaledSize = (float)Math.ceil(pixelDensity * this.minSize);
        // Cached parts depend on the bounds and are rebuilt on next access.
        this.cachedFrameD = null;
        this.cachedFrameC = null;
        this.cachedFrameB = null;
        this.cachedFrameA = null;
    }
}
