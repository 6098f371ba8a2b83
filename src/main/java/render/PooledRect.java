package render;

import android.graphics.RectF;

import java.util.Objects;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.ObjectPool;
import ly.img.android.pesdk.backend.model.chunk.PoolKey;
import ly.img.android.pesdk.backend.model.chunk.RectParent;
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix;

/**
 * A pooled render request; it is also the {@link SourceRequest} an operation hands to the
 * previous one. Without an explicit size the result is as large as the region.
 */
public class PooledRect implements RenderRequest, SourceRequest, RectParent {
    private static final ObjectPool<PooledRect> pool = new ObjectPool<>(100, PooledRect::new);

    private final MultiRect region = MultiRect.obtainPermanent();
    private final TransformMatrix transformation = TransformMatrix.permanent();
    private boolean hasTransformation = false;
    private boolean preview = false;
    private boolean refresh = false;
    private int width = 0;
    private int height = 0;
    private float sourceSample = 1f;
    private boolean permanent = false;
    private boolean recycled = false;
    private RectParent parent;

    public static PooledRect obtain() {
        PooledRect rect = pool.obtain();
        rect.recycled = false;
        rect.region.setEmpty();
        rect.transformation.reset();
        rect.hasTransformation = false;
        rect.preview = false;
        rect.refresh = false;
        rect.width = 0;
        rect.height = 0;
        rect.sourceSample = 1f;
        rect.permanent = false;
        rect.parent = null;
        return rect;
    }

    public static PooledRect obtain(RenderRequest request) {
        PooledRect rect = obtain();
        rect.copyFrom(request);
        return rect;
    }

    public static PooledRect obtain(PoolKey key) {
        return key.track(obtain());
    }

    public void copyFrom(RenderRequest request) {
        region.set(request.getRegion());
        TransformMatrix matrix = request.getTransformation();
        hasTransformation = matrix != null;
        if (matrix != null) transformation.set(matrix);
        else transformation.reset();
        preview = request.isPreviewMode();
        refresh = request.shouldRefresh();
        sourceSample = request.getSourceSample();
        if (request instanceof PooledRect) {
            width = ((PooledRect) request).width;
            height = ((PooledRect) request).height;
        } else {
            width = request.getWidth();
            height = request.getHeight();
        }
    }

    public void copyFrom(MultiRect area) {
        region.set(area);
    }

    public void set(RenderRequest request) {
        copyFrom(request);
    }

    public void set(RectF area) {
        region.set(area);
    }

    public void setRegion(RectF area) {
        region.set(area);
    }

    @Override
    public float getSourceSample() {
        return sourceSample;
    }

    public void setSourceSample(float sourceSample) {
        this.sourceSample = sourceSample;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setTransform(TransformMatrix matrix) {
        hasTransformation = matrix != null;
        if (matrix != null) transformation.set(matrix);
        else transformation.reset();
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    @Override
    public RenderRequest getRequest() {
        return this;
    }

    @Override
    public MultiRect getRegion() {
        return region;
    }

    @Override
    public int getWidth() {
        return width > 0 ? width : Math.round(region.width());
    }

    @Override
    public int getHeight() {
        return height > 0 ? height : Math.round(region.height());
    }

    @Override
    public TransformMatrix getTransformation() {
        return transformation;
    }

    @Override
    public boolean isPreviewMode() {
        return preview;
    }

    @Override
    public boolean isTransformRequired() {
        return hasTransformation && !transformation.isIdentity();
    }

    @Override
    public boolean shouldRefresh() {
        return refresh;
    }

    @Override
    public void setParent(RectParent parent) {
        this.parent = parent;
    }

    @Override
    public RectParent getParent() {
        return parent;
    }

    @Override
    public void reset() {
    }

    @Override
    public void recycle() {
        if (permanent || recycled) return;
        recycled = true;
        pool.recycle(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PooledRect)) return false;
        PooledRect other = (PooledRect) o;
        return preview == other.preview && getWidth() == other.getWidth() && getHeight() == other.getHeight()
                && region.equals(other.region) && transformation.equals(other.transformation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(preview, getWidth(), getHeight(), region.left, region.top, region.right, region.bottom);
    }
}
