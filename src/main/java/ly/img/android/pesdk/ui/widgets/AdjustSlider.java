/*
 * Horizontal ruler slider whose text shows the current value. It draws one tick per unit of value,
 * tickSpacing dp apart, into a saved layer. A horizontal gradient and a box over the label then
 * cut that layer with DST_IN before the text is drawn on top. Sideways drags move the value one
 * unit per tick spacing, clamped to [min, max]. Every change refreshes the label, redraws and
 * notifies the listener.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import resources.StyleableAttrs;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.utils.TouchGesture;

public class AdjustSlider extends AppCompatTextView {
    /**
     * These styling fields are static and shared by every slider; each constructor overwrites
     * tickColor with its themed value.
     */
    public static int maskColor;
    public static int gradientCenterColor = Color.BLACK;
    public static int gradientEdgeColor;
    public static float tickSize = 2;
    public static float tickWidth = 2;
    public static float tickHeight = 6;
    public static int tickColor = 0x99FFFFFF;
    /**
     * Evaluated once at class load as 10; changing tickSize later does not change it. Drawing
     * multiplies it by scale (display density).
     */
    public static float tickSpacing = tickSize * 5;
    private ValueChangeListener changeListener;
    private float value = 0;
    private float scale = 1;
    private RectF bounds = new RectF();
    private RectF textBounds = new RectF();
    private float touchStartValue = 0;
    private float max = 360;
    private float min = -360;
    private Paint tickPaint;
    private LinearGradient gradient;
    private Paint gradientPaint;
    private Paint maskPaint;

    public AdjustSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads tickColor from the style resource given by defStyleAttr, falling back to white.
        TypedArray ta = context.obtainStyledAttributes(defStyleAttr, new int[]{StyleableAttrs.tickColor});
        AdjustSlider.tickColor = ta.getColor(0, Color.WHITE);
        ta.recycle();

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(tickSize * scale);


        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        gradientPaint = new Paint();
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        scale = getResources().getDisplayMetrics().density;

        setGravity(Gravity.CENTER);

        updateLabel();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Limiting the layer to bounds means the DST_IN paints below fade only the ticks. The text
        // is drawn afterwards by super.dispatchDraw, outside the layer.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);

        drawTicks(canvas, bounds.centerY(), bounds.width(), value);

        // The gradient's alpha fades ticks toward both edges. The mask then scales tick alpha
        // inside the label box by maskColor's alpha.
        canvas.drawRect(bounds, gradientPaint);
        canvas.drawRect(textBounds, maskPaint);

        canvas.restore();

        super.dispatchDraw(canvas);
    }

    /**
     * Tick i stands for value i, and value sits at the horizontal centre, with distance units
     * visible on each side. Example: width 300 px and scale 3 give 30 px per unit and a distance
     * of 5. For value 2.5, start is -2.5 and ticks -3 to 7 are visited; tick 0 lands at x = 75 and
     * value 2.5 at x = 150. Ticks outside [min, max] are skipped, and tick 0 is drawn as a taller
     * bar.
     */
    protected void drawTicks(Canvas canvas, float y, float width, float value) {
        MultiRect rect = MultiRect.obtain(0, 0, tickSize * scale, tickSize * scale);

        float distance = (width / (float) (tickSpacing * scale)) / 2f;

        float start = value - distance;
        int startNum = (int) Math.floor(start);
        int endNum = (int) Math.ceil(value + distance);
        for (int i = startNum; i < endNum; i++) {
            if (i < min || i > max) {
                continue;
            }

            float x = (i - start) * (tickSpacing) * scale;
            if (i == 0) {
                float hH = tickHeight / 2f * scale;
                MultiRect zeroRect = MultiRect.obtain(x, y - hH, tickWidth * scale + x, hH + y);
                canvas.drawRect(zeroRect, tickPaint);
                zeroRect.recycle();
            } else {
                rect.offsetTo(x, y - tickSize / 2f * scale);
                canvas.drawRect(rect, tickPaint);
            }
        }

        rect.recycle();
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getValue() {
        return value;
    }

    protected void updateValue(float value, boolean user) {
        // Clamps to [min, max], so with the defaults 400 becomes 360; the listener receives the
        // clamped value along with the user flag.
        this.value = Math.max(Math.min(value, max), min);
        updateLabel();
        invalidate();
        if (changeListener != null) {
            changeListener.onValueChanged(this, this.value, user);
        }
    }

    protected void updateLabel() {
        // Keeps one decimal by truncating value*10. For example, 12.37 becomes 123 and shows as
        // "12.3", while 5 shows as "5.0".
        float value = Math.round((int) (this.value * 10));

        String valueString;
        if (value % 10 == 0) {
            valueString = value / 10 + "";
        } else {
            valueString = value / 10 + "";
        }
        setText("" + valueString);

        float tw = getPaint().measureText(valueString);

        Paint.FontMetrics fo = getPaint().getFontMetrics();
        float th = fo.bottom - fo.top;
        // A box the width of the text and the height of the font, centred in bounds; dispatchDraw
        // masks ticks inside it.
        textBounds.set(
                bounds.centerX() - tw / 2,
                bounds.centerY() - th / 2,
                bounds.centerX() + tw / 2,
                bounds.centerY() + th / 2
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        updateLabel();

        gradient = new LinearGradient(0, 0, w, 0, new int[]{
                gradientEdgeColor,
                gradientCenterColor,
                gradientEdgeColor
        }, new float[]{
                0,
                0.5f,
                1f
        }, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        TouchGesture t = TouchGesture.obtain(event);

        // When isEnded reports true, the current value becomes the drag base; otherwise the
        // gesture's history offset is applied to that base.
        if (t.isEnded()) {
            touchStartValue = value;
        } else {
            TouchGesture.TransformDiff d = t.getHistory();
            float xd = d.xDiff;
            // Moving one tick spacing changes the value by one unit. With scale 3, an xDiff of 60
            // px lowers a base of 10 to 8.
            updateValue(touchStartValue - xd / (tickSpacing * scale), true);
            d.recycle();
        }
        t.recycle();

        // Always consumes the event so that later moves of the gesture arrive here.
        return true;
    }

    public void setChangeListener(ValueChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setValue(float value) {
        updateValue(value, false);
    }

    public interface ValueChangeListener {
        void onValueChanged(AdjustSlider slider, float value, boolean fromUser);
    }
}
