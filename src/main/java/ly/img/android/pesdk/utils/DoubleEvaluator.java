package ly.img.android.pesdk.utils;

import android.animation.TypeEvaluator;

public final class DoubleEvaluator implements TypeEvaluator {

    /**
     * A null start or end falls back to the other value, and both null gives 0.0.
     */
    public Double evaluateNumber(float fraction, Number startValue, Number endValue) {
        if (startValue == null) {
            if (endValue != null) {
                return endValue.doubleValue();
            } else {
                return 0.0;
            }
        } else if (endValue == null) {
            return startValue.doubleValue();
        } else {
            return startValue.doubleValue() + (fraction * (endValue.doubleValue() - startValue.doubleValue()));
        }
    }

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. The
     * calculation is a simple parametric calculation: <code>result = x0 + t * (x1 - x0)</code>,
     * where <code>x0</code> is <code>startValue</code>, <code>x1</code> is <code>endValue</code>,
     * and <code>t</code> is <code>fraction</code>.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return evaluateNumber(fraction, (Number) startValue, (Number) endValue);
    }
}
