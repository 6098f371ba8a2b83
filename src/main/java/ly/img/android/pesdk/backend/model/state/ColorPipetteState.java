/*
 * Holds a color pipette's state: a pointer position, a target color, a smoothed color that eases
 * toward it, and a sample bitmap shared between a writer and readers. updateSampleBitmap stores
 * pixels and their center color, and applySampledColor then moves the smoothed color one step
 * toward that color. Readers bracket use of the bitmap with lockSampleBitmap and
 * releaseSampleBitmap. Changes are announced through notifyChanged.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.layer.ColorPipetteLayer;
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks;
import ly.img.android.pesdk.utils.TimeOut;

public class ColorPipetteState extends AbsUILayerState implements TimeOut.Callback {

    public static final Parcelable.Creator<ColorPipetteState> CREATOR = new Parcelable.Creator<ColorPipetteState>() {
        @Override
        public ColorPipetteState createFromParcel(Parcel source) {
            return new ColorPipetteState(source);
        }

        @Override
        public ColorPipetteState[] newArray(int size) {
            return new ColorPipetteState[size];
        }
    };
    // ///////////////////////////////Color smoothing////////////////////////////////////
    private static int smoothFactor = 10;
    /**
     * Starts true, so the first consumeSampleRequest succeeds without a prior requestSample.
     */
    private final AtomicBoolean colorPending = new AtomicBoolean(true);
    /**
     * -1 means no pointer yet; hasPointer only accepts values above zero.
     */
    private float pointerX = -1F;
    private float pointerY = -1F;

    private int color = 0;
    private int smoothColor = 0;

    private int sampledColor = 0;


    // /////////////////////////////////Bitmap preloading/////////////////////////////

    private final Lock writeLock = new ReentrantLock();
    /**
     * writeLock serialises writers. readLock is held by a reader from lockSampleBitmap until
     * releaseSampleBitmap, and briefly by updateSampleBitmap during the swap, so a swap waits
     * until the reader is done.
     */
    private final Lock readLock = new ReentrantLock();

    private Bitmap sampleBitmap = null;
    private Bitmap previousBitmap = null;
    private final TimeOut animator = new TimeOut(null).setCallback(this);

    public ColorPipetteState() {

    }

    public void requestSample() {
        colorPending.set(true);
    }

    public void setPipettePosition(float pipetteX, float pipetteY) {
        // Negative input clamps to 0, and hasPointer needs both coordinates above 0. So (-5, 30)
        // becomes (0, 30) and still counts as no pointer.
        pointerX = Math.max(pipetteX, 0);
        pointerY = Math.max(pipetteY, 0);
        notifyChanged("ColorPipetteState.POSITION");
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

    public void updateSampleBitmap(int[] buffer, int width, int height) {
        writeLock.lock();
        // Reuse the previous bitmap if it has the right size
        Bitmap newBitmap = previousBitmap;
        if (newBitmap == null || newBitmap.getWidth() != width || newBitmap.getHeight() != height) {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // Takes the middle element as the sampled color. For example, a 3x3 buffer of 9 ints gives
        // index 4, the center pixel.
        sampledColor = buffer[(buffer.length - 1) / 2];
        newBitmap.setPixels(buffer, 0, width, 0, 0, width, height);
        readLock.lock();
        // The bitmap that was shown becomes the spare for the next call, so only two bitmaps
        // circulate while the size stays the same.
        previousBitmap = sampleBitmap;
        sampleBitmap = newBitmap;
        readLock.unlock();

        writeLock.unlock();
    }

    public void applySampledColor() {
        animateColorTo(sampledColor);
    }

    public void releaseSampleBitmap() {
        // A ReentrantLock must be unlocked by the thread that locked it, so this belongs on the
        // same thread as lockSampleBitmap.
        readLock.unlock();
    }

    public void syncSmoothColor() {
        smoothColor = color;
        notifyChanged("ColorPipetteState.SMOOTH_COLOR");
    }

    @Override
    protected LayerCallbacks createLayer() {
        return new ColorPipetteLayer(getStateHandler());
    }

    @Override
    public String getSettingsName() {
        return null;
    }

    @Override
    public void onTimeOut(Enum type) {
        if (isSelected()) {
            smoothColor = color;
            notifyChanged("ColorPipetteState.SMOOTH_COLOR");
        }
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public Integer getShowStateId() {
        return 2;
    }

    public boolean consumeSampleRequest() {
        // Returns true once per pending request; repeated requestSample calls before it collapse
        // into one.
        return colorPending.compareAndSet(true, false);
    }

    public int getColor() {
        return color;
    }

    public float getPointerX() {
        return pointerX;
    }

    public float getPointerY() {
        return pointerY;
    }

    public int getSmoothColor() {
        return smoothColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    public boolean hasPointer() {
        return pointerX > 0 && pointerY > 0;
    }

    public Bitmap lockSampleBitmap() {
        readLock.lock();
        return sampleBitmap;
    }

    protected void animateColorTo(int destination) {
        destination |= 0xFF000000;

        int srcAlpha = Color.alpha(smoothColor);
        int destinationAlpha = Color.alpha(destination);

        int srcRed = Color.red(smoothColor);
        int destinationRed = Color.red(destination);

        int srcGreen = Color.green(smoothColor);
        int destinationGreen = Color.green(destination);

        int srcBlue = Color.blue(smoothColor);
        int destinationBlue = Color.blue(destination);

        // Each call moves every channel a tenth of the way: red going from 0 toward 200 gives
        // round(0 * 0.9 + 200 * 0.1) = 20. Alpha going from 0 to 255 gives 25.5 + 0.001, which
        // rounds to 26.
        float fraction = 1F / smoothFactor;

        smoothColor = Color.argb(
                Math.round(srcAlpha * (1F - fraction) + destinationAlpha * (fraction) + 0.001F),
                Math.round(srcRed * (1F - fraction) + destinationRed * (fraction)),
                Math.round(srcGreen * (1F - fraction) + destinationGreen * (fraction)),
                Math.round(srcBlue * (1F - fraction) + destinationBlue * (fraction)));


        if (color != destination) {
            color = destination;
            notifyChanged("ColorPipetteState.COLOR");
        }

        if (destination != smoothColor) {
            notifyChanged("ColorPipetteState.SMOOTH_COLOR");
        }

        // In integer arithmetic 1000 * 10 / 60 is 166 ms. When it fires, onTimeOut sets the
        // smoothed color to the target, but only if this layer is still selected.
        animator.start(1000 * smoothFactor / 60);
    }

    protected ColorPipetteState(Parcel in) {
        super(in);
    }
}
