/*
 * Turns an inflated SeekBar into a float slider: minValue, maxValue and steps map the float value
 * onto integer progress from 0 to steps. Each setter stores its field and merges into a single
 * posted PendingUpdate, which later pushes the maximum and progress to the SeekBar. User drags
 * write the value back through onProgressChanged, and touches on the whole layout are forwarded to
 * the SeekBar in its own coordinates.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;
import res.Layouts;
import res.ResourceIds;

public class ImgLyFloatSlider extends StateRelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private float minValue = 0;
    private float maxValue = 1f;
    private int steps = 1000;
    private float value = 0;

    /**
     * Non-null while an update is posted but has not run yet.
     */
    private PendingUpdate pendingUpdate = null;
    private final SeekBar seekBar;

    public ImgLyFloatSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyFloatSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, Layouts.FLOAT_SLIDER, this).findViewById(ResourceIds.SEEK_BAR);
        seekBar = (SeekBar) view;
        seekBar.setOnSeekBarChangeListener(this);
    }

    private int computeMaxProgress() {
        // Mapping maxValue itself yields steps whenever max is above min, and 0 when max equals
        // min.
        return valueToProgress(maxValue, minValue, maxValue, steps);
    }

    /**
     * Clamps into [min, max], then scales to the step grid; for example, value 0.25 with range
     * 0..1 and 1000 steps gives 250. When max equals min the division yields NaN, and Math.round
     * turns that into 0.
     */
    public static int valueToProgress(float value, float minValue, float maxValue, int steps) {
        float clampedValue = Math.min(Math.max(value, minValue), maxValue);
        float percentage = (clampedValue - minValue) / (maxValue - minValue);
        int outPupValue = Math.round(steps * percentage);
        return outPupValue;
    }

    /**
     * Progress is clamped to [0, steps] first; for example, progress 500 of 1000 with range -1..1
     * gives 0.5 * 2 - 1 = 0.0.
     */
    public static float progressToValue(int progress, float minValue, float maxValue, int steps) {
        int clampedValue = Math.min(Math.max(progress, 0), steps);
        float percentage = ((float) clampedValue) / (steps);
        return percentage * (maxValue - minValue) + minValue;
    }

    private void applyProgress(float value, float minValue, float maxValue, int steps) {
        // The SeekBar maximum comes from the current fields and the progress from the snapshot;
        // both match, because every setter refreshes the snapshot.
        int maxProgress = computeMaxProgress();
        seekBar.setMax(maxProgress);
        seekBar.setProgress(valueToProgress(value, minValue, maxValue, steps));
    }

    private void scheduleUpdate() {
        // Only one runnable is posted at a time; setter calls before it runs just overwrite its
        // snapshot, so several setters in a row cost a single SeekBar update with the last values.
        if (pendingUpdate == null) {
            pendingUpdate = new PendingUpdate();
            post(pendingUpdate);
        }

        pendingUpdate.value = value;
        pendingUpdate.steps = steps;
        pendingUpdate.minValue = minValue;
        pendingUpdate.maxValue = maxValue;
    }

    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    public float getPercentageProgress() {
        int maxProgress = computeMaxProgress();
        int progress = seekBar.getProgress();

        // Fraction of the SeekBar range; for example, 250 of 1000 gives 0.25.
        return ((float) progress) / maxProgress;
    }

    public int getSteps() {
        return steps;
    }

    public float getValue() {
        return value;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float newValue = progressToValue(progress, minValue, maxValue, steps);
        // Only user drags change value; the setProgress done in applyProgress leaves the value set
        // by the setter untouched.
        if (fromUser) {
            value = newValue;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setMax(float maxValue) {
        this.maxValue = maxValue;
        scheduleUpdate();
    }

    public void setMin(float minValue) {
        this.minValue = minValue;
        scheduleUpdate();
    }

    public void setPercentageProgress(float percentage) {
        final int maxProgress = computeMaxProgress();
        // Example: maximum progress 1000 and 0.5 give progress 500, which is converted back to a
        // value so it lands on the step grid.
        final int progress = Math.round(maxProgress * percentage);
        float newValue = progressToValue(progress, minValue, maxValue, steps);
        setValue(newValue);
    }

    public void setOnSeekBarChangeListener(OnValueChangeListener listener) {
    }

    public interface OnValueChangeListener {}

    public void setSteps(int steps) {
        this.steps = steps;
        scheduleUpdate();
    }

    public void setValue(float value) {
        this.value = value;
        scheduleUpdate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Shifts the event by the SeekBar's x offset into the SeekBar's own coordinates; returning
        // true keeps the rest of the gesture coming here.
        event.offsetLocation(-seekBar.getX(), 0);
        seekBar.onTouchEvent(event);
        return true;
    }

    private class PendingUpdate implements Runnable {
        private float value;
        private int steps;
        private float minValue;
        private float maxValue;

        @Override
        public void run() {
            // Cleared before applying, so a setter called afterwards posts a fresh update.
            pendingUpdate = null;
            applyProgress(value, minValue, maxValue, steps);
        }
    }
}
