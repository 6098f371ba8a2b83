package ly.img.android.pesdk.backend.model.chunk;


import crop.CropHandle;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ly.img.android.pesdk.utils.DebugInfo;
import ly.img.android.pesdk.utils.MathUtils2;

public class MultiRect extends RectF implements RectParent, RectTransformable {

    /**
     * A shared pool of up to 2000 instances. Every instance obtained through the factories should
     * be returned with recycle2() unless it is permanent.
     */
    private static final ObjectPool pool = new ObjectPool(2000, MultiRect::new);

    /**
     * @param left   the left side of the rectangle to be returned
     * @param top    the top side of the rectangle to be returned
     * @param right  the right side of the rectangle to be returned
     * @param bottom the bottom of the rectangle to be returned
     * @return a MultiRect object from the pool or a new instance
     * @see #obtain()
     * @see #set(float, float, float, float)
     */
    public static MultiRect obtain(float left, float top, float right, float bottom) {
        MultiRect multiRect = obtain();
        multiRect.set(left, top, right, bottom);
        return multiRect;
    }

    public static MultiRect obtain(int left, int top, int right, int bottom) {
        return obtain((float) left, (float) top, (float) right, (float) bottom);
    }

    /**
     * @return a MultiRect object from the pool or a new instance
     */
    public static MultiRect obtain() {
        return (MultiRect) pool.obtain();
    }

    /**
     * @param rect the rect to copy the edges from
     * @return a MultiRect object from the pool set to the given rect
     */
    public static MultiRect obtainFromRect(Rect rect) {
        MultiRect multiRect = obtain();
        multiRect.set(rect);
        return multiRect;
    }

    public static MultiRect obtainFromRectF(RectF rect) {
        MultiRect multiRect = obtain();
        multiRect.set(rect);
        return multiRect;
    }

    public static MultiRect obtainCopy(MultiRect rect) {
        MultiRect multiRect = obtain();
        multiRect.copyFrom(rect);
        return multiRect;
    }

    public static MultiRect obtainEmpty() {
        return obtain(0f, 0f, 0f, 0f);
    }

    public static MultiRect obtain(RectF rect) {
        return obtainFromRectF(rect);
    }

    public static MultiRect obtain(Rect rect) {
        return obtainFromRect(rect);
    }

    public static MultiRect obtainFromCoords(int left, int top, int right, int bottom) {
        return obtain(left, top, right, bottom);
    }

    public static MultiRect obtainIn(PoolKey poolKey) {
        return obtain(poolKey);
    }

    public static MultiRect obtainIn(PoolKey poolKey, RectF rect) {
        MultiRect multiRect = obtain(poolKey);
        multiRect.set(rect);
        return multiRect;
    }

    public static MultiRect obtainPooled(PoolKey poolKey) {
        return obtain(poolKey);
    }

    public static MultiRect permanent(float left, float top, float right, float bottom) {
        return obtainPermanent(left, top, right, bottom);
    }

    /** Same as {@link #fitRect(MultiRect, double, double, double, double, boolean)}. */
    public static MultiRect generateCenteredRect(MultiRect to, double a, double b, double c, double d, boolean preserveAspect) {
        return fitRect(to, a, b, c, d, preserveAspect);
    }

    /** A rect of the size a x b fitted inside and centered in a rect of the size c x d. */
    public static MultiRect generateCenteredRect(double a, double b, double c, double d) {
        return fitRect(obtain(), a, b, c, d, true);
    }

    /**
     * @param poolKey  the key from a pool
     * @param left   the left side of the rectangle to be returned
     * @param top    the top side of the rectangle to be returned
     * @param right  the right side of the rectangle to be returned
     * @param bottom the bottom of the rectangle to be returned
     * @return a MultiRect object from the pool or a new instance
     * @see #obtain()
     * @see #set(float, float, float, float)
     */
    public static MultiRect obtain(PoolKey poolKey, float left, float top, float right, float bottom) {
        MultiRect multiRect = obtain(poolKey);
        multiRect.set(left, top, right, bottom);
        return multiRect;
    }

    /**
     * @param poolKey the key from a pool
     * @return a MultiRect object from the pool or a new instance
     */
    public static MultiRect obtain(PoolKey poolKey) {
        return (MultiRect) pool.obtainFor(poolKey);
    }

    public static MultiRect obtain(PoolKey poolKey, int left, int top, int right, int bottom) {
        return obtain(poolKey, (float) left, (float) top, (float) right, (float) bottom);
    }

    public static MultiRect obtainCopy(PoolKey key, MultiRect rect) {
        MultiRect multiRect = obtain(key);
        multiRect.copyFrom(rect);
        return multiRect;
    }

    private boolean permanent = false;

    /**
     * Obtains a MultiRect that is marked as permanent, so a <code>recycle()</code> call
     * will not put it back into the pool.
     *
     * @param left   the left side of the rectangle to be returned
     * @param top    the top side of the rectangle to be returned
     * @param right  the right side of the rectangle to be returned
     * @param bottom the bottom of the rectangle to be returned
     * @return a MultiRect object from the pool or a new instance
     */
    public static MultiRect obtainPermanent(float left, float top, float right, float bottom) {
        // The flag is set after the edges, so the same permanent rect cannot be put back into the
        // pool later.
        MultiRect permanent = obtain(left, top, right, bottom);
        permanent.permanent = true;
        return permanent;
    }

    public static MultiRect obtainPermanent() {
        MultiRect permanent = obtain();
        permanent.permanent = true;
        return permanent;
    }

    protected MultiRect() {
    }

    private RectF bounds = new RectF();
    private float minSize = Float.MIN_VALUE;
    private boolean hasMinSize = false;
    private boolean hasBounds = false;
    private Double aspectRatio = null;
    private volatile boolean recycled = false;
    private RectParent parent = null;


    /**
     * Fits a rect of the size a x b into a rect of the size c x d and centers it there.
     *
     * @param to             the MultiRect that receives the result
     * @param a              the width of the rect to fit
     * @param b              the height of the rect to fit
     * @param c              the width of the target area
     * @param d              the height of the target area
     * @param preserveAspect true to fit inside the target area, false to fill it
     * @return the rect to
     */
    public static MultiRect fitRect(MultiRect to, double a, double b, double c, double d, boolean preserveAspect) {
        // A zero source width or height makes the scale infinite. If both are infinite, scaling is
        // skipped and the rect keeps size a x b.
        double scaleX = c / a;
        double scaleY = d / b;

        // Do scaling
        if (scaleX != Double.POSITIVE_INFINITY || scaleY != Double.POSITIVE_INFINITY) {
            // Fitting inside uses the smaller scale and filling uses the larger one. Example:
            // 100x50 into 200x200 with preserveAspect gives scaleX=2 and scaleY=4, so the result
            // is 200x100.
            boolean fitIn = preserveAspect == (scaleX <= scaleY);
            if (fitIn) {
                b = b * c / a;
                a = c;
            } else {
                a = a * d / b;
                b = d;
            }
        }

        // Do position rect
        double top = 0, left = 0;

        // One axis now matches the target exactly, so only the other axis needs centering. The
        // equality is exact on doubles, and the else branch centers both axes.
        if (a == c) {
            left = 0;
            top = (d - b) / 2d;
        } else if (b == d) {
            left = (c - a) / 2d;
            top = 0;
        } else {
            left = (c - a) / 2d;
            top = (d - b) / 2d;
        }

        to.set((float) left, (float) top, (float) (left + a), (float) (top + b));

        return to;
    }

    /**
     * Fits a rect of the size a x b into a rect of the size c x d and centers it there.
     *
     * @param a the width of the rect to fit
     * @param b the height of the rect to fit
     * @param c the width of the target area
     * @param d the height of the target area
     */
    public static MultiRect fitRect(MultiRect to, int a, int b, int c, int d, boolean preserveAspect) {
        return fitRect(to, (double) a, (double) b, (double) c, (double) d, preserveAspect);
    }

    /**
     * Inserts the rect a into the rect b and preserve its aspect ratio.
     * The rect a will be so scaled up, that every edge of the a reflect a
     * edges or closer to it if its not fit in the aspect ration.
     */
    public static MultiRect obtainFitInside(double a, double b, double c, double d) {
        return fitRectInside(obtain(), a, b, c, d);
    }

    /**
     * <p>Insert the rect a into the rect to and preserve its aspect ratio.</p>
     * <p>The rect a will be so scaled up, that every edge of the a reflect a edges or closer to it if its not fit in the aspect ration.</p>
     *
     * @param a the width of the rect to fit
     * @param b the height of the rect to fit
     * @param c the width of the target area
     * @param d the height of the target area
     * @return the set to.
     */
    public static MultiRect fitRectInside(MultiRect to, double a, double b, double c, double d) {
        return fitRect(to, a, b, c, d, true);
    }

    /**
     * Moves the center of the current rect to the x y coord
     */
    public MultiRect centerAt(float x, float y) {
        moveCenterTo(x, y);
        applyConstraints(null);
        return this;
    }

    /**
     * Moves the rect so that the given edge lies at the x y coord,
     * then applies the constraints while keeping that edge in place.
     */
    public MultiRect setEdgeAt(CropHandle cropEdge, float x, float y) {
        setEdgeOffset(cropEdge, x, y);
        applyConstraints(cropEdge);
        return this;
    }

    /**
     * Get aspect ratio of this Area
     *
     * @return the given aspect ratio or the self calculated ratio, 0 if width or height is 0
     * @see #setAspectRatio(double)
     * @see #hasAspectRatio()
     */
    public double getAspectRatio() {
        return hasAspectRatio() ? aspectRatio : computeAspectRatio();
    }

    /**
     * Sets the edge value of the given edge
     *
     * @param edge the Edge where you want to set the opposite
     * @param x    the x coord or the new edge
     * @param y    the y coord or the new edge
     */
    public MultiRect setEdgeValue(CropHandle edge, float x, float y) {
        switch (edge) {
            case TOP:
                top = y;
                break;
            case BOTTOM:
                bottom = y;
                break;
            case LEFT:
                left = x;
                break;
            case RIGHT:
                right = x;
                break;
            case TOP_LEFT:
                top = y;
                left = x;
                break;
            case TOP_RIGHT:
                top = y;
                right = x;
                break;
            case BOTTOM_RIGHT:
                bottom = y;
                right = x;
                break;
            case BOTTOM_LEFT:
                bottom = y;
                left = x;
                break;
            default:
                break;
        }
        // The opposite handle is passed so the edge that was not dragged stays put while the
        // constraints resize the rect.
        applyConstraints(edge.getOpposite());
        return this;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * Calls setEdgeValue(edge, coords[0], coords[1])
     *
     * @param edge               the Edge to set
     * @param coordinatePosition where the edge shall move to
     * @see #setEdgeValue(CropHandle, float, float)
     * @see #setEdgeOffset(CropHandle, float, float)
     * @see #centerAt(float, float)
     */
    public MultiRect setEdgeFromArray(CropHandle edge, float[] coordinatePosition) {
        return setEdgeValue(edge, coordinatePosition[0], coordinatePosition[1]);
    }

    public float[] getEdgeCoords(CropHandle edge) {
        return edge.getPoint(this);
    }

    /**
     * Add a Aspect ratio to the Area.
     * When the Area has an AspectRatio all changes will be corrected to retain
     * the aspectRatio that added last. Only when the AspectRatio get smaller the the set minimal size,
     * the AspectRatio get corrected and not retained.<br>
     * With all any other changes to the area like minimal size bound etc. the aspectRatio will be
     * corrected first.
     *
     * @param aspectRatio the aspectRatio to set
     * @see #hasAspectRatio()
     */
    public MultiRect setAspectRatio(double aspectRatio) {
        // The rect is reshaped around its center to the new ratio before the ratio is stored. The
        // set() call inside centerWithAspect still runs the constraints with the old ratio, if
        // there is one.
        centerWithAspect(aspectRatio);
        this.aspectRatio = aspectRatio;

        applyConstraints(null);
        return this;
    }

    public MultiRect getCornerPoints(float[] coords) {
        return fillCornerPoints(coords, false);
    }

    public void setHeight(float height) {
        // Keeps the top-left corner fixed while the constraints resize the rect.
        bottom = top + height;
        applyConstraints(CropHandle.TOP_LEFT);
    }

    public MultiRect setLeft(float left) {
        // These single-edge setters only clip to the bounds; they skip applyConstraints, so the
        // min size and aspect ratio are not enforced.
        this.left = hasBounds ? Math.max(left, bounds.left) : left;
        return this;
    }

    public MultiRect setBounds(Rect bounds) {
        hasBounds = bounds != null;
        if (hasBounds) {
            this.bounds.set(bounds);
        }
        applyConstraints(null);
        return this;
    }

    /**
     * Copy the points of the edges from the rect to a float[8] array
     *
     * @param coords    the coordinate array [x,y,x,y,x,y,x,y]
     * @param invertedY change top and bottom handling
     * @return the current MultiRect instance
     */
    public MultiRect fillCornerPoints(float[] coords, boolean invertedY) {
        coords[0] = left;
        coords[1] = invertedY ? bottom : top;
        coords[2] = left;
        coords[3] = invertedY ? top : bottom;
        coords[4] = right;
        coords[5] = invertedY ? bottom : top;
        coords[6] = right;
        coords[7] = invertedY ? top : bottom;
        return this;
    }

    public MultiRect setBounds(RectF bounds) {
        hasBounds = bounds != null;
        if (hasBounds) {
            this.bounds.set(bounds);
        }
        applyConstraints(null);
        return this;
    }

    /**
     * Copy the points of the edges from the rect to a float[8] array
     * but rotates the points by a given value of [0, 90, 180, 270]
     *
     * @param coords    the coordinate array [x,y,x,y,x,y,x,y]
     * @param invertedY change top and bottom handling
     * @return the current MultiRect instance
     */
    public MultiRect fillRotatedCorners(final float[] coords, boolean invertedY, final int rotation) {
        // Rotations other than 0, 90, 180 and 270 leave coords unchanged.
        switch (rotation) {
            case 0:
                return fillCornerPoints(coords, invertedY);
            case 90:
                coords[0] = right;
                coords[1] = (invertedY ? top : bottom);
                coords[2] = left;
                coords[3] = (invertedY ? top : bottom);
                coords[4] = right;
                coords[5] = (invertedY ? bottom : top);
                coords[6] = left;
                coords[7] = (invertedY ? bottom : top);
                break;
            case 180:
                coords[0] = right;
                coords[1] = (invertedY ? top : bottom);
                coords[2] = right;
                coords[3] = (invertedY ? bottom : top);
                coords[4] = left;
                coords[5] = (invertedY ? top : bottom);
                coords[6] = left;
                coords[7] = (invertedY ? bottom : top);
                break;
            case 270:
                coords[0] = left;
                coords[1] = (invertedY ? top : bottom);
                coords[2] = right;
                coords[3] = (invertedY ? top : bottom);
                coords[4] = left;
                coords[5] = (invertedY ? bottom : top);
                coords[6] = right;
                coords[7] = (invertedY ? bottom : top);
                break;
        }
        return this;
    }

    public MultiRect setMinSize(float minimalSize) {
        minSize = minimalSize;
        hasMinSize = true;
        applyConstraints(null);
        return this;
    }

    public float getHeight() {
        return height();
    }

    public float getLeft() {
        return left;
    }

    public MultiRect setRight(float right) {
        this.right = hasBounds ? Math.min(right, bounds.right) : right;
        return this;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    /**
     * Sets the width and height of the rect, keeping the given edge in place.
     *
     * @see #obtain(float, float, float, float)
     * @see #setTop(float)
     * @see #setLeft(float)
     * @see #setRight(float)
     * @see #setBottom(float)
     */
    public void setSizeAtEdge(float height, float width, CropHandle fromEdge) {
        resizeFromEdge(fromEdge, width, height);
        applyConstraints(fromEdge);
    }

    public float getWidth() {
        return width();
    }

    public MultiRect setTop(float top) {
        this.top = hasBounds ? Math.max(top, bounds.top) : top;
        return this;
    }

    public boolean hasAspectRatio() {
        return aspectRatio != null;
    }

    public void setWidth(float width) {
        right = width + left;
        applyConstraints(CropHandle.TOP_LEFT);
    }

    public void fillRectPoints(float[] coords) {
        coords[0] = left;
        coords[1] = top;
        coords[2] = right;
        coords[3] = top;
        coords[4] = right;
        coords[5] = bottom;
        coords[6] = left;
        coords[7] = bottom;
    }

    public MultiRect moveCenterTo(float cx, float cy) {
        cx -= width() / 2f;
        cy -= height() / 2f;
        offsetToClamped(cx, cy);
        return this;
    }

    public boolean hasArea() {
        return !super.isEmpty();
    }

    public boolean overlaps(MultiRect cropRect) {
        return cropRect.getLeft() < right && left < cropRect.getRight()
                && cropRect.getTop() < bottom && top < cropRect.getBottom();
    }

    /**
     * Transforms the current MultiRect by the given matrix
     *
     * @param matrix the From-To TransformMatrix that will transform this MultiRect
     * @return the current set MultiRect instance
     * @see android.graphics.Matrix
     */
    @SuppressWarnings("unused")
    public MultiRect transform(TransformMatrix matrix) {
        matrix.mapRect(this);
        return this;
    }

    /**
     * Returns this MultiRect instance to the pool. Permanent instances are not recycled.
     *
     * @see #obtainPermanent(float, float, float, float)
     */
    @Override
    public void recycle2() {
        // Permanent instances never go back to the pool; the call is only logged.
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent MultiRect is not allowed with recycle() use forcedRecycle() instead, " +
                    DebugInfo.stackTrace());
            return;
        }
        // A second recycle is logged and ignored, so the pool does not receive the same instance
        // twice. reset() clears the flag when it is reused.
        if (!recycled) {
            recycled = true;
            pool.recycle(this);
        } else {
            Log.e("IllegalState", "MultiRect already recycled, " + DebugInfo.callerTrace());
        }
    }

    /**
     * Callback for the pool system; nothing to release here.
     *
     * @see ObjectPool
     */
    @Override
    public void onRelease() {
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        pool.onFinalize(this);
    }

    @Override
    public void setParent(RectParent parent) {
        this.parent = parent;
    }

    @Override
    public void inset(final float dx, final float dy) {
        super.inset(dx, dy);
        applyConstraints(null);
    }

    @Override
    public boolean intersect(final RectF src) {
        boolean b = super.intersect(src);
        applyConstraints(null);
        return b;
    }

    /**
     * Returns a Rect from RectCache; the caller owns it and is expected to give it back there.
     */
    public Rect getRoundOut() {
        Rect rect = RectCache.obtain();
        super.roundOut(rect);
        return rect;
    }

    public Rect getRound() {
        Rect rect = RectCache.obtain();
        super.round(rect);
        return rect;
    }

    @Override
    public RectParent getParent() {
        return parent;
    }

    @Override
    public void offset(float dx, float dy) {
        // An offset that would leave the bounds is replaced by the distance to the bound, so the
        // rect stops at the bound.
        if (hasBounds) {
            float offsetToValue;
            if (right + dx > bounds.right) {
                offsetToValue = bounds.right - right;
            } else if (left + dx < bounds.left) {
                offsetToValue = bounds.left - left;
            } else {
                offsetToValue = dx;
            }
            if (bottom + dy > bounds.bottom) {
                dy = bounds.bottom - bottom;
            } else if (top + dy < bounds.top) {
                dy = bounds.top - top;
            }
            dx = offsetToValue;
        }
        super.offset(dx, dy);
        applyConstraints(null);
    }

    @Override
    public void offsetTo(float newLeft, float newTop) {
        offsetToClamped(newLeft, newTop);
        applyConstraints(null);
    }

    /**
     * Rounds the edges outward to whole numbers
     */
    public void snapOutward() {
        // Floors left and top and ceils right and bottom, so the result always covers the
        // original. Example: (0.5, 1.2, 3.1, 4.0) becomes (0, 1, 4, 4).
        setRect((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    /** Rounds the edges outward in place. */
    public MultiRect roundOut() {
        snapOutward();
        return this;
    }

    public void roundInPlace() {
        left = Math.round(left);
        top = Math.round(top);
        right = Math.round(right);
        bottom = Math.round(bottom);
    }

    /**
     * Clamps the new top-left so the whole rect stays inside the bounds. If the rect is larger
     * than the bounds, the left or top side wins, because that check comes first.
     */
    private void offsetToClamped(float newLeft, float newTop) {
        if (hasBounds) {
            if (newLeft < bounds.left) {
                newLeft = bounds.left;
            } else if (newLeft + width() > bounds.right) {
                newLeft = bounds.right - width();
            }
            if (newTop < bounds.top) {
                newTop = bounds.top;
            } else if (newTop + height() > bounds.bottom) {
                newTop = bounds.bottom - height();
            }
        }
        super.offsetTo(newLeft, newTop);
    }

    /**
     * Divide all edges of the rect by a given value to transform the rect into an other coordinate space.
     *
     * @param value the divisor
     * @return the current object for chaining.
     * @see #scale(float)
     */
    public MultiRect divide(float value) {
        top /= value;
        left /= value;
        right /= value;
        bottom /= value;
        applyConstraints(null);
        return this;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        applyConstraints(null);
    }

    /**
     * Returns the instance to a fresh state for reuse. The bounds rect itself is not cleared, but
     * hasBounds=false makes it ignored.
     */
    @Override
    public void reset() {
        top = 0f;
        left = 0f;
        right = 0f;
        bottom = 0f;

        recycled = false;

        minSize = Float.MIN_VALUE;
        hasBounds = false;
        hasMinSize = false;
        aspectRatio = null;

        permanent = false;
    }

    /**
     * Scale the MultiRect by the given value
     *
     * @param scale the size of the scale. If scale < 1f the MultiRect will be shrink else it will be enlarged
     * @return the current MultiRect instance
     * @see #inflate(float, float)
     * @see #inflateEdges(float, float, float, float)
     * @see #scale(float)
     */
    public MultiRect scaleFromCenter(float scale) {
        scaleFromCenter(scale, scale);
        applyConstraints(null);
        return this;
    }

    @Override
    public void set(float left, float top, float right, float bottom) {
        super.set(left, top, right, bottom);
        applyConstraints(null);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        applyConstraints(null);
    }

    @Override
    public boolean setIntersect(final RectF a, final RectF b) {
        boolean b1 = super.setIntersect(a, b);
        applyConstraints(null);
        return b1;
    }

    @Override
    public void sort() {
        super.sort();
        applyConstraints(null);
    }

    /**
     * Inflates the rectangle by the given value at each of the four edges.
     *
     * @param value the amount to inflate
     * @return the current MultiRect instance
     * @see #inflate(float, float)
     * @see #inflateEdges(float, float, float, float)
     * @see #scale(float)
     * @see #scaleFromCenter(float, float)
     * @see #scaleFromCenter(float)
     */
    public MultiRect inflate(float value) {
        top -= value;
        left -= value;
        right += value;
        bottom += value;
        applyConstraints(null);
        return this;
    }

    public MultiRect scaleFromCenter(float scaleX, float scaleY) {
        // These are half sizes after scaling, not center coordinates. Example: a width of 100 with
        // scale 2 gives a half width of 100 about the same center.
        float cx = width() / 2f * scaleX;
        float cy = height() / 2f * scaleY;

        float centerX = centerX();
        float centerY = centerY();

        top = centerY - cy;
        left = centerX - cx;
        right = centerX + cx;
        bottom = centerY + cy;
        applyConstraints(null);
        return this;
    }

    /**
     * Inflates the rectangle horizontally by x and vertically by y at each edge.
     *
     * @param x the amount to inflate of the left and right part of the rectangle
     * @param y the amount to inflate of the bottom and top part of the rectangle
     * @return the current MultiRect instance
     * @see #inflate(float)
     * @see #inflateEdges(float, float, float, float)
     * @see #scale(float)
     * @see #scaleFromCenter(float, float)
     * @see #scaleFromCenter(float)
     */
    public MultiRect inflate(float x, float y) {
        top -= y;
        left -= x;
        right += x;
        bottom += y;
        applyConstraints(null);
        return this;
    }

    /**
     * Scale the MultiRect by the given value
     *
     * @param scale the size of the scale. If scale < 1f the MultiRect will be shrink else it will be enlarged
     * @return the current MultiRect instance
     * @see #inflate(float, float)
     * @see #inflate(float)
     * @see #inflateEdges(float, float, float, float)
     * @see #scaleFromCenter(float, float)
     * @see #scaleFromCenter(float)
     */
    @Override
    public void scale(float scale) {
        top *= scale;
        left *= scale;
        right *= scale;
        bottom *= scale;
        applyConstraints(null);
    }

    @Override
    public void union(float left, float top, float right, float bottom) {
        super.union(left, top, right, bottom);
        applyConstraints(null);
    }

    /**
     * Update this Rectangle to enclose itself and the specified coordinates.
     * If the specified coordinates are already inside this rectangle,
     * this rectangle is not changed.
     * <p>
     * <p>
     * Warning: If either left &gt; right or top &gt; bottom, the result
     * is undefined.
     * </p>
     *
     * @param x the x coordinate of the point to add to this rectangle
     * @param y the y coordinate of the point to add to this rectangle
     */
    @Override
    public void union(float x, float y) {
        super.union(x, y);
        applyConstraints(null);
    }

    /**
     * Moves each edge outward by the given amount.
     *
     * @param left   the amount to move the left edge
     * @param top    the amount to move the top edge
     * @param right  the amount to move the right edge
     * @param bottom the amount to move the bottom edge
     * @return the current MultiRect instance for chaining
     * @see #inflate(float)
     * @see #inflate(float, float)
     * @see #inflateEdges(float, float, float, float)
     * @see #scale(float)
     * @see #scaleFromCenter(float, float)
     * @see #scaleFromCenter(float)
     */
    public MultiRect inflateEdges(float left, float top, float right, float bottom) {
        this.top -= top;
        this.left -= left;
        this.right += right;
        this.bottom += bottom;
        applyConstraints(null);
        return this;
    }

    public MultiRect scaleXY(float x, float y) {
        top *= y;
        left *= x;
        right *= x;
        bottom *= y;
        applyConstraints(null);
        return this;
    }

    /**
     * Every mutator funnels through here after changing edges. Non-finite edges (NaN or infinity)
     * skip all correction, so such a rect is left as is. With no aspect ratio, no min size and no
     * bounds it returns early and nothing is resized.
     */
    private void applyConstraints(CropHandle cropHandle) {
        if (isFinite(top) && isFinite(left)
                && isFinite(right) && isFinite(bottom)) {
            double width = minSize;
            double height = minSize;

            // With an aspect ratio, the current size is first shrunk along one axis to match it,
            // then grown to the min size, then shrunk to the bounds, in that order. So bounds win
            // over the min size. Example: ratio 2, size 100x100 gives 100x50. With min size 80
            // that becomes 160x80, and with bounds 120 wide it becomes 120x60.
            if (hasAspectRatio()) {
                width = width();
                height = height();
                double newAspect = width / height;
                if (aspectRatio > newAspect) {
                    height = width / aspectRatio;
                } else if (aspectRatio < newAspect) {
                    width = aspectRatio * height;
                }
                if (hasMinSize) {
                    // Ratios of 1 or more guard the height and smaller ratios guard the width, so
                    // the shorter side is the one held to minSize. A ratio of exactly 1 takes the
                    // first branch.
                    if (aspectRatio >= 1. && height < minSize) {
                        height = minSize;
                        width = aspectRatio * minSize;
                    } else if (aspectRatio <= 1. && width < minSize) {
                        width = minSize;
                        height = minSize / aspectRatio;
                    }
                }
                if (hasBounds) {
                    // The bounds aspect decides which bound side limits the rect. A bounds height
                    // of 0 makes this infinite or NaN.
                    double areaAspect = bounds.width() / (double) bounds.height();
                    if (aspectRatio >= areaAspect && width > bounds.width()) {
                        width = bounds.width();
                        height = bounds.width() / aspectRatio;
                    } else if (aspectRatio <= areaAspect && height > bounds.height()) {
                        width = bounds.height() * aspectRatio;
                        height = bounds.height();
                    }
                }
            } else {
                // Without an aspect ratio each axis is clamped on its own; width and height hold
                // minSize here as the lower limit.
                if (hasBounds && hasMinSize) {
                    width = MathUtils2.clamp(width(), width, bounds.width());
                    height = MathUtils2.clamp(height(), height, bounds.height());
                } else if (hasMinSize) {
                    width = Math.max(width(), width);
                    height = Math.max(height(), height);
                } else if (hasBounds) {
                    width = Math.min(width(), bounds.width());
                    height = Math.min(height(), bounds.height());
                } else {
                    return;
                }
            }

            // The given handle stays fixed while the size changes, and null keeps the center.
            // Because resizeFromEdge moves through offsetToClamped, the result is also pushed back
            // inside the bounds.
            resizeFromEdge(cropHandle, (float) width, (float) height);
        }
    }

    /**
     * Places the rect so the point of the given handle lands on (newX, newY) without changing its
     * size. For example, BOTTOM_RIGHT at (100, 50) on a 40x20 rect gives a top-left of (60, 30).
     * Unlisted handles throw.
     */
    private void setEdgeOffset(CropHandle cropHandle, float newX, float newY) {
        float w = width();
        float h = height();
        if (cropHandle == null) {
            moveCenterTo(newX, newY);
        } else {
            switch (cropHandle) {
                case TOP:
                    offsetToClamped(newX - w / 2f, newY);
                    break;
                case BOTTOM:
                    offsetToClamped(newX - w / 2f, newY - h);
                    break;
                case LEFT:
                    offsetToClamped(newX, newY - h / 2f);
                    break;
                case RIGHT:
                    offsetToClamped(newX - w, newY - h / 2f);
                    break;
                case TOP_LEFT:
                    offsetToClamped(newX, newY);
                    break;
                case TOP_RIGHT:
                    offsetToClamped(newX - w, newY);
                    break;
                case BOTTOM_RIGHT:
                    offsetToClamped(newX - w, newY - h);
                    break;
                case BOTTOM_LEFT:
                    offsetToClamped(newX, newY - h);
                    break;
                default:
                    throw new RuntimeException("Edge: " + cropHandle.name() + " not supported by iSetEdgeOffset()");
            }
        }
    }

    /**
     * Rebuilds the rect at the origin with the new size, then moves it so the anchor point
     * captured beforehand lines up again. The anchor must be read before the edges are
     * overwritten.
     */
    private void resizeFromEdge(CropHandle fromEdge, float
            width, float height) {
        // Callers pass handles that are the opposite of the moved edge, so the handle's point is
        // the one that must not move.
        float x = (fromEdge != null) ? fromEdge.getX(this) : centerX();
        float y = (fromEdge != null) ? fromEdge.getY(this) : centerY();
        left = 0f;
        right = width;
        top = 0f;
        bottom = height;

        setEdgeOffset(fromEdge, x, y);
    }

    private static boolean isFinite(float value) {
        // value == value is false only for NaN.
        return value == value && !Float.isInfinite(value);
    }

    public double computeAspectRatio() {
        // Returns 0 instead of dividing when either side is 0, so a degenerate rect never gives
        // infinity or NaN.
        return width() == 0f || height() == 0f ? 0d : (double) width() / height();
    }

    /** Same as {@link #recycle2()}. */
    @Override
    public void recycle() {
        recycle2();
    }

    /** The rect rounded outward, as a Rect from RectCache. */
    public Rect toRect() {
        return getRoundOut();
    }

    public Rect obtainRect() {
        return getRoundOut();
    }

    public float getLeftPos() {
        return left;
    }

    public float getTopPos() {
        return top;
    }

    public float getRightPos() {
        return right;
    }

    public float getBottomPos() {
        return bottom;
    }

    public void setRect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    /**
     * Orders the edges, so that left is not right of right and top not below bottom.
     */
    public void normalize() {
        set(Math.min(getLeft(), getRight()), Math.min(getTop(), getBottom()), Math.max(getLeft(), getRight()), Math.max(getTop(), getBottom()));
    }

    /**
     * Copies the edges and all constraint settings. Permanence, parent and recycled state stay
     * those of this instance.
     */
    public void copyFrom(MultiRect rect) {
        // super.set is used so no constraints run with the old settings before the new ones are
        // copied in.
        super.set(rect);

        minSize = rect.minSize;
        hasBounds = rect.hasBounds;
        bounds.set(rect.bounds);
        hasMinSize = rect.hasMinSize;
        aspectRatio = rect.aspectRatio;
        applyConstraints(null);
    }

    /**
     * Keeps the center and uses the shorter side as the full extent of the short axis. Example:
     * for 200x100 with aspect 2, m=100, giving half sizes 100 and 50, so the result is 200x100
     * about the same center.
     */
    public void centerWithAspect(double aspect) {
        final double m = Math.min(width(), height());
        double width;
        double height;
        double cx = centerX();
        double cy = centerY();
        if (aspect > 1d) {
            height = m / 2d;
            width = aspect * height;
        } else {
            width = m / 2d;
            height = width / aspect;
        }
        set((float) (cx - width),
                (float) (cy - height),
                (float) (cx + width),
                (float) (cy + height));
    }

    public MultiRect setBottom(float bottom) {
        this.bottom = hasBounds ? Math.min(bottom, this.bounds.bottom) : bottom;
        return this;
    }

    @Override
    public boolean intersect(float left, float top, float right, float bottom) {
        boolean b = super.intersect(left, top, right, bottom);
        applyConstraints(null);
        return b;
    }

    @Override
    public void set(RectF src) {
        super.set(src);
        applyConstraints(null);
    }

    @Override
    public void union(RectF r) {
        super.union(r);
        applyConstraints(null);
    }

    @Override
    public void set(Rect src) {
        super.set(src);
        applyConstraints(null);
    }

    public static final Parcelable.Creator<MultiRect> CREATOR = new Parcelable.Creator<MultiRect>() {
        @Override
        public MultiRect createFromParcel(Parcel in) {
            // Created directly rather than from the pool, so this instance is not tied to pool
            // reuse.
            MultiRect multiRect = new MultiRect();
            multiRect.readFromParcel(in);
            return multiRect;
        }

        @Override
        public MultiRect[] newArray(int size) {
            return new MultiRect[size];
        }
    };
}
