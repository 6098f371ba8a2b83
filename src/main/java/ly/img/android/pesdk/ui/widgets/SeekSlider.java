/*
 * Draws a horizontal slider with an optional snap point. The value is kept as normalizedValue in
 * [0,1] between minValue and maxValue; valueToX and xToNormalized convert between that and pixel
 * x, leaving a dead zone of snapThreshold pixels on each side of the snap point so that touches
 * near it land exactly on it. onTouchEvent starts a drag only when the press hits the thumb,
 * follows one active pointer and reports values to the OnSeekBarChangeListener. onDraw paints the
 * background track split at the snap point, the active span from the neutral start point to the
 * thumb, and the thumb. On Android Q and later, the system gesture zones at both edges are
 * excluded so that edge drags reach the slider.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import res.Defaults;
import res.Styleables;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.constant.DrawableState;
import ly.img.android.pesdk.backend.views.abstracts.StateView;
import ly.img.android.pesdk.utils.MathUtils2;

/**
 * A seekbar like widget but this has snapping implemented
 */
public class SeekSlider extends StateView {

    private static final int DEFAULT_ACCENT_COLOR = Color.argb(255, 51, 181, 229);

    private int steps = -1;

    /**
     * In value units; the active track is drawn from this value's position to the thumb.
     */
    private float neutralStartPoint = 0.0f;
    /**
     * Null disables snapping; otherwise a value in value units, clamped to [min, max] wherever it
     * is used.
     */
    private Float snapValue = null;

    private float minValue;
    private float maxValue;

    /**
     * Equals half the thumb width, so the thumb stays fully inside the view at both ends of the
     * track.
     */
    private final float sidePadding;

    private float normalizedValue = 0.0f; // [0,1]

    private int touchSlop;
    /**
     * Width in pixels of the dead zone on each side of the snap point: ten times density, rounded.
     */
    private int snapThreshold = Math.round(10.0f * density);

    private final int backgroundColor;
    private final int progressColor;

    /**
     * A single rectangle reused for every track segment drawn in onDraw.
     */
    final RectF trackRect = new RectF();
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private final float trackHeight;

    /**
     * Both bitmaps come from one ImageSource; the second uses the pressed drawable state and is
     * drawn while touchActive is true.
     */
    private Bitmap thumbBitmap;
    private Bitmap pressedThumbBitmap;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * X position of the press, or of the pointer that took over; the drag slop is measured against
     * it.
     */
    private float lastTouchX;

    /**
     * dragging marks that the thumb follows the pointer; touchActive marks that the current
     * gesture began on the thumb and selects the pressed bitmap.
     */
    private boolean dragging;
    private boolean touchActive;

    private Rect leftGestureRect = new Rect();
    private Rect rightGestureRect = new Rect();
    /**
     * Holds the two edge rectangles; it is refilled on every layout and handed to
     * setSystemGestureExclusionRects.
     */
    private List<Rect> gestureExclusionRects = new ArrayList<>();

    public ValueFormatter valueFormatter = null;
    private ValueTooltip tooltip = null;

    public SeekSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.SEEK_SLIDER, defStyle, 0);
        int thumbBitmapResource = ta.getResourceId(Styleables.THUMB_IMAGE, Defaults.THUMB);

        ImageSource thumbImageSource = ImageSource.create(thumbBitmapResource);

        thumbBitmap = thumbImageSource.getBitmap(new DrawableState(
            android.R.attr.state_enabled
        ));
        pressedThumbBitmap = thumbImageSource.getBitmap(new DrawableState(
           android.R.attr.state_enabled,
           android.R.attr.state_pressed
        ));

        // Without attributes the range defaults to -100..100, with a gray background and the
        // built-in accent color.
        minValue = ta.getFloat(Styleables.MIN_VALUE, -100);
        maxValue = ta.getFloat(Styleables.MAX_VALUE, 100);
        backgroundColor = ta.getColor(Styleables.BACKGROUND_COLOR, Color.GRAY);
        progressColor = ta.getColor(Styleables.PROGRESS_COLOR, DEFAULT_ACCENT_COLOR);

        ta.recycle();

        thumbHalfWidth = 0.5f * thumbBitmap.getWidth();
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();

        trackHeight = 2.0f * density;

        // A sidePadding of half the thumb width lets the thumb's centre reach both track ends
        // without clipping.
        sidePadding = thumbHalfWidth;

        setFocusable(true);
        setFocusableInTouchMode(true);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            // Asks ancestors not to intercept, so a scrolling parent does not take over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void drawThumb(float x, boolean pressed, Canvas canvas) {
        Bitmap thumb = pressed ? pressedThumbBitmap : thumbBitmap;
        // Centers the bitmap on x horizontally and on the canvas middle vertically.
        canvas.drawBitmap(thumb, x - thumbHalfWidth, 0.5f * canvas.getHeight() - thumbHalfHeight, paint);
    }

    private boolean isTouchOnThumb(float x) {
        return isNearPosition(x, normalizedValue);
    }

    private boolean isNearPosition(float touchX, float normalizedPosition) {
        // Only x is tested: a touch counts as on the thumb within half a thumb width of its
        // centre, at any height.
        return Math.abs(touchX - valueToX(normalizedPosition)) <= thumbHalfWidth;
    }

    /**
     * Maps a normalized position to pixel x. Example without snap: width 400 and sidePadding 20
     * give a track length of 360, so 0.5 maps to 200. With the snap point at 0.5 and snapThreshold
     * 30, pX is 180: 0.5 maps to 200, while 0.75 maps to 0.25 / 0.5 * (360 - 180 - 30) + 20 + 180
     * + 30 = 305. The thumb therefore skips a gap of snapThreshold pixels on each side of the snap
     * point.
     */
    private int valueToX(float value) {
        int trackLength = Math.round(getWidth() - 2.0f * sidePadding);

        if (snapValue == null)
            return (int) (value * trackLength + sidePadding);
        else {
            float normalizedSnapValue = getNormalizedSnapValue();
            float pX = trackLength * normalizedSnapValue;
            float delta = value - normalizedSnapValue;
            if (delta > 0)
                return (int) (delta / (1.0f - normalizedSnapValue) * (trackLength - pX - snapThreshold) + sidePadding + pX + snapThreshold);
            else if (delta < 0 && normalizedSnapValue > 0.0f)
                return (int) (delta / normalizedSnapValue * (pX - snapThreshold) + sidePadding + pX - snapThreshold);
            else
                return (int) (pX + sidePadding);
        }
    }

    /**
     * A snap value outside the range is clamped, so it sits at one end of the track.
     */
    private float getNormalizedSnapValue() {
        return valueToNormalized(MathUtils2.clamp(snapValue, minValue, maxValue));
    }

    private float normalizedToValue(float normalizedValue) {
        return minValue + normalizedValue * (maxValue - minValue);
    }

    private void handlePointerUp(MotionEvent ev) {
        // The index of the pointer that went up is encoded in the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        // If the lifted pointer was the tracked one, tracking moves to index 1 when index 0 lifted
        // and to index 0 otherwise, and lastTouchX is reset to that pointer.
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private float xToNormalized(float touchX) {
        // Without any track length left the thumb always stays at 0
        if (getWidth() <= 2.0f * sidePadding) return 0.0f;

        // Without snap, the touch is scaled along the track and clamped to [0,1]; for example, x
        // 200 on a width of 400 with padding 20 gives 180 / 360 = 0.5.
        if (snapValue == null) {
            int trackLength = Math.round(getWidth() - 2 * sidePadding);
            return Math.min(1.0f, Math.max(0.0f, (touchX - sidePadding) / trackLength));
        } else {
            int trackLength = Math.round(getWidth() - 2 * sidePadding);
            touchX = touchX - sidePadding;
            float normalizedSnapValue = getNormalizedSnapValue();
            float pX = trackLength * normalizedSnapValue;
            float delta = touchX - pX;

            // Inverse of valueToX. With width 400, padding 20, snap at 0.5 and threshold 30: x 210
            // is 10 px from the snap point and returns 0.5. X 305 gives a delta of 105, reduced to
            // 75, and 75 / 150 * 0.5 + 0.5 = 0.75. X 95 gives -105, raised to -75, and returns
            // 0.25.
            if (Math.abs(delta) < snapThreshold)
                return normalizedSnapValue;
            else {
                delta += delta > 0 ? -snapThreshold : snapThreshold;
                return Math.min(1.0f, Math.max(0.0f,
                    delta > 0 ?
                        delta / (trackLength - pX - snapThreshold) * (1.0f - normalizedSnapValue) + normalizedSnapValue
                        : delta / (pX - snapThreshold) * normalizedSnapValue + normalizedSnapValue));
            }
        }
    }

    private void moveThumbTo(MotionEvent event) {
        // Reads the tracked pointer rather than index 0, so a second finger does not move the
        // thumb unless it became the active pointer.
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float coordinate = event.getX(pointerIndex);

        setNormalizedValue(xToNormalized(coordinate));
    }

    private float valueToNormalized(float value) {
        value = MathUtils2.clamp(value, minValue, maxValue);
        // Clamps into the range first; a zero-width range returns 0 instead of dividing by zero.
        // Example: 50 in -100..100 gives 0.75.
        return 0.0f == maxValue - minValue ? 0.0f : (value - minValue) / (maxValue - minValue);
    }

    private void setNormalizedValue(float value) {
        // Only the lower bound is clamped here; xToNormalized already keeps touch input at or
        // below 1.
        normalizedValue = Math.max(0.0f, value);
        invalidate();
    }

    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    public float getNeutralStartPoint() {
        return neutralStartPoint;
    }

    public float getPercentageProgress() {
        return normalizedValue;
    }

    public Float getSnapValue() {
        return snapValue;
    }

    public float getValue() {
        // Example: normalized 0.75 in -100..100 gives -100 + 0.75 * 200 = 50.
        return normalizedToValue(normalizedValue);
    }

    void beginDrag() {
        dragging = true;
    }

    void endDrag() {
        dragging = false;
    }

    public void setRange(float minValue, float maxValue) {
        // normalizedValue is kept, so the value it stands for moves with the range: 0.5 is 0 in
        // -100..100 but 50 in 0..100.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Gap kept on each side of the snap point
        final float coreWidthSigned = 1.f * density;

        final int neutralStartX = valueToX(valueToNormalized(neutralStartPoint));
        final int leftZeroX = valueToX(valueToNormalized(0.0f));
        // Without a snap value, the background track splits at the position of zero.
        final int snapX = snapValue != null ? valueToX(valueToNormalized(snapValue)) : leftZeroX;
        final int leftX = valueToX(valueToNormalized(minValue));
        final int rightX = valueToX(valueToNormalized(maxValue));

        // Render the inactive background track
        final int trackTop = (int) (0.5f * (getHeight() - trackHeight));
        final int trackBottom = (int) (0.5f * (getHeight() + trackHeight));

        // The left background half ends at the snap x, minus the one-density gap only when a snap
        // value exists and the snap point lies more than two gaps left of the range end.
        trackRect.set(sidePadding,
            trackTop,
            snapX - ((snapValue != null && snapX < rightX - 2 * coreWidthSigned) ? coreWidthSigned : 0),
            trackBottom);
        paint.setColor(backgroundColor);
        canvas.drawRect(trackRect, paint);

        // The right background half mirrors this, starting one gap after the snap x unless the
        // snap point is within two gaps of the range start.
        trackRect.set(snapX + ((snapValue != null && snapX > leftX + 2 * coreWidthSigned) ? coreWidthSigned : 0),
            trackTop,
            getWidth() - sidePadding,
            trackBottom);
        canvas.drawRect(trackRect, paint);

        // Render the active track
        if (neutralStartX < valueToX(normalizedValue)) {
            trackRect.left = neutralStartX + ((snapValue != null && snapX > leftX + 2 * coreWidthSigned) ? coreWidthSigned : 0);
            trackRect.right = valueToX(normalizedValue);
        } else {
            trackRect.right = neutralStartX - ((snapValue != null && snapX < rightX - 2 * coreWidthSigned) ? coreWidthSigned : 0);
            trackRect.left = valueToX(normalizedValue);
        }

        paint.setColor(progressColor);
        canvas.drawRect(trackRect, paint);

        drawThumb(valueToX(normalizedValue), touchActive, canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // System gesture insets exist only from Android Q on; the left and right strips of that
        // width are excluded from system back gestures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowInsets windowInsets = getRootView().getRootWindowInsets();
            Insets gestureInsets = windowInsets.getSystemGestureInsets();
            leftGestureRect.set(0, 0, gestureInsets.left, getHeight());
            rightGestureRect.set(getWidth() - gestureInsets.right, 0, getWidth(), getHeight());
            gestureExclusionRects.clear();
            gestureExclusionRects.add(leftGestureRect);
            gestureExclusionRects.add(rightGestureRect);

            setSystemGestureExclusionRects(gestureExclusionRects);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to 200 px; the height is the thumb height, capped by the
        // parent's size when one is given.
        int width = 200;
        int height = thumbBitmap.getHeight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    /**
     * Placeholder pointer id until the first ACTION_DOWN sets the real one.
     */
    private int activePointerId = 255;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false, so the gesture is not consumed here.
        if (!isEnabled())
            return false;

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // On ACTION_DOWN the last pointer is the only pointer.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                final int pointerIndex = event.findPointerIndex(activePointerId);
                lastTouchX = event.getX(pointerIndex);
                touchActive = isTouchOnThumb(lastTouchX);
                // A press away from the thumb is handed to the superclass with its result
                // returned; a press on the thumb starts the drag immediately and jumps the thumb
                // to the touch.
                if (!touchActive)
                    return super.onTouchEvent(event);
                setPressed(true);
                invalidate();
                beginDrag();

                moveThumbTo(event);

                attemptClaimDrag();

                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;
            // A newly added finger becomes the tracked pointer.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerIndex = event.getPointerCount() - 1;
                lastTouchX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchActive) {

                    if (dragging) {
                        moveThumbTo(event);
                    } else {
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);

                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            beginDrag();

                            moveThumbTo(event);

                            attemptClaimDrag();
                        }
                    }

                    // The listener hears value changes during moves only for gestures that began
                    // on the thumb.
                    if (seekListener != null) {
                        seekListener.onSeekChanged(this, normalizedToValue(normalizedValue));
                    }
                }
                // The tooltip is refreshed on every move, including moves that do not change the
                // value.
                updateTooltip(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    setPressed(false);
                }
                updateTooltip(false);
                invalidate();
                // onSeekEnd fires on cancel only if the gesture was on the thumb.
                if (touchActive && seekListener != null) {
                    seekListener.onSeekEnd(this, normalizedToValue(normalizedValue));
                }
                touchActive = false;
                break;

            case MotionEvent.ACTION_UP:
                // Slider was clicked
                if (!dragging) {
                    beginDrag();
                    moveThumbTo(event);
                    endDrag();
                } else {
                    moveThumbTo(event);
                    endDrag();
                    setPressed(false);
                }

                touchActive = false;
                updateTooltip(false);
                invalidate();

                // On every lift the listener receives the final value first as a change and then
                // as the end of the seek.
                if (seekListener != null) {
                    float value = normalizedToValue(normalizedValue);
                    seekListener.onSeekChanged(this, value);
                    seekListener.onSeekEnd(this, value);
                }
                break;
        }

        // Every event reaching this point is consumed.
        return true;
    }

    /**
     * Set the maximum value of this slider.
     *
     * @param maxValue the maximum value to be set.
     */
    public void setMax(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Set the minimum value of this slider.
     *
     * @param minValue the minimum value to be set.
     */
    public void setMin(float minValue) {
        this.minValue = minValue;
    }

    /**
     * Set a new value for the neutral start point.
     *
     * @param neutralStartPoint the new neutral start point
     */
    public void setNeutralStartPoint(float neutralStartPoint) {
        this.neutralStartPoint = neutralStartPoint;
    }

    /**
     * Set a listener for the slider.
     *
     * @param listener The OnSeekBarChangeListener to be called when the seek progress changes.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekListener = listener;
    }

    private OnSeekBarChangeListener seekListener;

    /**
     * Set the position of the slider directly as a value between 0.0 and 1.0.
     *
     * @param percentageProgress the new progress to set as a value between 0.0 and 1.0
     */
    public void setPercentageProgress(float percentageProgress) {
        // Stored as given, without clamping to [0,1].
        normalizedValue = percentageProgress;
    }

    /**
     * The slider snaps value if setValue is over a snapping zone.
     *
     * @param snapValue, value on the slider between $min and $max.
     */
    public void setSnapValue(Float snapValue) {
        this.snapValue = snapValue;
    }

    /**
     * Set how many steps the seekBar has. If the seek bar has not steps it is -1.
     *
     * @param steps the number of steps to be set.
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Set the current value.
     *
     * @param value the value to set.
     */
    public void setValue(float value) {
        // Clamps into the range through valueToNormalized before redrawing.
        normalizedValue = valueToNormalized(value);
        invalidate();
    }

    public interface ValueFormatter {
        String format(float value);
    }

    public interface OnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed.
         *
         * @param newValue    The seek bar value
         */
        void onSeekChanged(SeekSlider seekBar, float newValue);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param newValue    The seek bar value
         */
        void onSeekEnd(SeekSlider seekBar, float newValue);

    }

    public void updateTooltip(boolean force) {
        ValueTooltip tooltip = this.tooltip;
        // Text exists only when force is true and a formatter is set; otherwise any shown tooltip
        // is detached.
        String tooltipText = force && valueFormatter != null ? valueFormatter.format(getValue()) : null;

        if (tooltipText != null) {
            if (tooltip == null) {
                // The tooltip is created on first use and then reused, positioned at the thumb's x
                // on each call.
                tooltip = ValueTooltip.attach(SeekSlider.this);
                this.tooltip = tooltip;
            }

            tooltip.showText(tooltipText, valueToX(normalizedValue), 0.0f);
        } else {
            if (tooltip != null) {
                tooltip.detach();
                this.tooltip = null;
            }
        }
    }
}
