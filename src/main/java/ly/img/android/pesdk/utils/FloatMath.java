package ly.img.android.pesdk.utils;

import android.graphics.Rect;
import android.graphics.RectF;

/** Float clamping helpers. */
public final class FloatMath {

    private FloatMath() {
    }

    public static float clamp(float value, float min, float max) {
        return MathUtils.clamp(value, min, max);
    }

    /**
     * Clamps the value into range[0]..range[1]; with withMargin the range is widened by margin on
     * both ends.
     */
    public static float clamp(float value, float[] range, float margin, boolean withMargin) {
        float extra = withMargin ? margin : 0f;
        return MathUtils.clamp(value, range[0] - extra, range[1] + extra);
    }

    /**
     * Takes the vertical span top..bottom out of the bounds: a span in the lower half moves the
     * bottom of the bounds up to its top, a span in the upper half moves the top down to its bottom.
     */
    public static void setVerticalBounds(Rect bounds, float top, float bottom) {
        if ((top + bottom) / 2f >= bounds.exactCenterY()) {
            bounds.bottom = Math.max(bounds.top, Math.min(bounds.bottom, (int) Math.floor(top)));
        } else {
            bounds.top = Math.min(bounds.bottom, Math.max(bounds.top, (int) Math.ceil(bottom)));
        }
    }
}
