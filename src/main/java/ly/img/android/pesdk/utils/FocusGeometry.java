package ly.img.android.pesdk.utils;

import android.graphics.Matrix;

/**
 * The focus (centre, inner and outer radius, angle) in two spaces: relative to the image (centre
 * as a fraction of width and height, radii as a fraction of the longer image side, angle in
 * image degrees), and on screen, through the image-to-screen transformation given with
 * {@link #updateSize(Matrix, int, int)}.
 */
public class FocusGeometry {

    private final Matrix transformation = new Matrix();
    private final Matrix inverted = new Matrix();
    private int imageWidth = 1;
    private int imageHeight = 1;

    private double focusX = 0.5;
    private double focusY = 0.5;
    private double innerRadius = 0.25;
    private double outerRadius = 0.5;
    private float angle = 0f;

    public static FocusGeometry create() {
        return new FocusGeometry();
    }

    public FocusGeometry updateSize(Matrix imageToScreen, int imageWidth, int imageHeight) {
        transformation.set(imageToScreen);
        if (!transformation.invert(inverted)) {
            inverted.reset();
        }
        this.imageWidth = Math.max(imageWidth, 1);
        this.imageHeight = Math.max(imageHeight, 1);
        return this;
    }

    /** Sets the relative values, as kept in the focus settings. */
    public FocusGeometry setFocusValues(double x, double y, double innerRadius, double outerRadius, float angle) {
        this.focusX = x;
        this.focusY = y;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.angle = angle;
        return this;
    }

    /** Sets the focus from screen values; the angle is in image degrees. */
    public FocusGeometry setScreenValues(float x, float y, float innerRadius, float outerRadius, float angle) {
        setCenter(x, y);
        setInnerRadius(innerRadius);
        setOuterRadius(outerRadius);
        this.angle = angle;
        return this;
    }

    private float base() {
        return Math.max(imageWidth, imageHeight);
    }

    private float[] screenCenter() {
        float[] point = new float[]{(float) (focusX * imageWidth), (float) (focusY * imageHeight)};
        transformation.mapPoints(point);
        return point;
    }

    public float centerX() {
        return screenCenter()[0];
    }

    public float centerY() {
        return screenCenter()[1];
    }

    public float screenX() {
        return centerX();
    }

    public float screenY() {
        return centerY();
    }

    public float innerRadius() {
        return transformation.mapRadius((float) (innerRadius * base()));
    }

    public float outerRadius() {
        return transformation.mapRadius((float) (outerRadius * base()));
    }

    public float screenInnerRadius() {
        return innerRadius();
    }

    public float screenOuterRadius() {
        return outerRadius();
    }

    /** The angle on screen. */
    public float rotation() {
        return mapAngle(transformation, angle);
    }

    /** The angle in the image. */
    public float angle() {
        return angle;
    }

    public FocusGeometry setCenter(float screenX, float screenY) {
        float[] point = new float[]{screenX, screenY};
        inverted.mapPoints(point);
        focusX = point[0] / (double) imageWidth;
        focusY = point[1] / (double) imageHeight;
        return this;
    }

    public FocusGeometry moveCenter(float screenX, float screenY) {
        return setCenter(screenX, screenY);
    }

    public FocusGeometry translate(float screenDx, float screenDy) {
        return setCenter(centerX() + screenDx, centerY() + screenDy);
    }

    public FocusGeometry setInnerRadius(float screenRadius) {
        innerRadius = inverted.mapRadius(screenRadius) / base();
        return this;
    }

    public FocusGeometry setOuterRadius(float screenRadius) {
        outerRadius = inverted.mapRadius(screenRadius) / base();
        return this;
    }

    /** Sets the angle from a screen rotation. */
    public FocusGeometry setRotation(float screenRotation) {
        angle = mapAngle(inverted, screenRotation);
        return this;
    }

    public double focusX() {
        return focusX;
    }

    public double focusY() {
        return focusY;
    }

    public double focusInnerRadius() {
        return innerRadius;
    }

    public double focusOuterRadius() {
        return outerRadius;
    }

    private static float mapAngle(Matrix matrix, float angle) {
        double radians = Math.toRadians(angle);
        float[] vector = new float[]{(float) Math.cos(radians), (float) Math.sin(radians)};
        matrix.mapVectors(vector);
        return (float) Math.toDegrees(Math.atan2(vector[1], vector[0]));
    }
}
