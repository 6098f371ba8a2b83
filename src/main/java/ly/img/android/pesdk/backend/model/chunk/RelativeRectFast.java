/*
 * Holds four fractions of an image rect plus a source aspect, all in doubles. toAbsolute maps the
 * fractions onto a pixel rect, and setFromAbsolute turns a pixel rect back into fractions. equals
 * and hashCode cover all five values.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A rect in coordinates relative to an image (0..1 on each side), kept in doubles so that
 * repeated conversions between absolute and relative coordinates don't drift.
 */
public class RelativeRectFast implements Cloneable, Serializable {
    private double left;
    private double top;
    private double right;
    private double bottom;
    /**
     * Fixed at construction; it is used only by clone, equals and hashCode, not by the
     * conversions.
     */
    private final double sourceAspect;

    public RelativeRectFast(double left, double top, double right, double bottom, double sourceAspect) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.sourceAspect = sourceAspect;
    }

    /**
     * Writes into out and returns it. For an imageRect of (100,50,500,350), which is 400x300, left
     * 0.25 gives 200 and top 0.5 gives 200.
     */
    public MultiRect toAbsolute(MultiRect out, Rect imageRect) {
        double w = imageRect.width();
        double h = imageRect.height();
        out.set(
                (float) (imageRect.left + left * w),
                (float) (imageRect.top + top * h),
                (float) (imageRect.left + right * w),
                (float) (imageRect.top + bottom * h)
        );
        return out;
    }

    /**
     * This is the inverse of toAbsolute: with the same imageRect, an absolute left of 200 gives
     * (200-100)/400 = 0.25.
     */
    public void setFromAbsolute(Rect imageRect, RectF absolute) {
        double w = imageRect.width();
        double h = imageRect.height();
        // An empty imageRect would divide by zero, so the fractions are left unchanged.
        if (w <= 0 || h <= 0) return;
        setRelative(
                (absolute.left - imageRect.left) / w,
                (absolute.top - imageRect.top) / h,
                (absolute.right - imageRect.left) / w,
                (absolute.bottom - imageRect.top) / h
        );
    }

    /**
     * The values are not clamped, so a rect reaching outside the image is kept as it is.
     */
    public void setRelative(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * This is an exact double comparison with no tolerance.
     */
    public boolean isSame(double left, double top, double right, double bottom) {
        return this.left == left && this.top == top && this.right == right && this.bottom == bottom;
    }

    public double relativeWidth() {
        return right - left;
    }

    public double relativeHeight() {
        return bottom - top;
    }

    public double relativeCenterX() {
        return (left + right) / 2.0;
    }

    public double relativeCenterY() {
        return (top + bottom) / 2.0;
    }

    @Override
    public RelativeRectFast clone() {
        return new RelativeRectFast(left, top, right, bottom, sourceAspect);
    }

    /** Equal by value, so that a saved (cloned) crop rect equals the current one while nothing moved it. */
    @Override
    public boolean equals(Object o) {
        // Arrays.equals on doubles compares bit patterns, so NaN equals NaN while 0.0 and -0.0
        // differ; instanceof also accepts subclasses.
        return o instanceof RelativeRectFast && Arrays.equals(values(), ((RelativeRectFast) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    /**
     * A new array is built on each call.
     */
    private double[] values() {
        return new double[]{left, top, right, bottom, sourceAspect};
    }
}
