package render;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix;

/**
 * What an operation or layer is asked to render: a region of the image, the size of the result
 * in pixels, the transformation from image to result, and whether it is for the preview or the
 * export.
 */
public interface RenderRequest {
    MultiRect getRegion();

    int getWidth();

    int getHeight();

    TransformMatrix getTransformation();

    default TransformMatrix getCurrentTransformation() {
        return getTransformation();
    }

    boolean isPreviewMode();

    default boolean isPreview() {
        return isPreviewMode();
    }

    default boolean getInExportMode() {
        return !isPreviewMode();
    }

    boolean isTransformRequired();

    /** True when cached content must be drawn again for this request. */
    boolean shouldRefresh();

    /** Whether the requested area is drawn without a border of samples around it (none of these requests is). */
    default boolean isOpaque() {
        return false;
    }

    /** The scale of the source relative to the requested size: 2 asks for half the resolution. */
    default float getSourceSample() {
        return 1f;
    }
}
