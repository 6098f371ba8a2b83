package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.TouchGesture;

/**
 * Lifecycle, input and geometry hooks a layer must provide to its host.
 */
public interface LayerCallbacks {
    public void onMotionEvent(TouchGesture gesture);

    public void onSizeChanged(int width, int height);

    /**
     * Attach and detach report success through the returned flag.
     */
    public boolean onAttached();

    public boolean onDetached();

    /**
     * Define if a layer is selectable (true) or not (false).
     *
     * @return True if the layer is selectable, false otherwise
     */
    public boolean isSelectable();

    /**
     * Called when the layer has been activated.
     */
    public void onActivated();

    /**
     * Called when the layer has been deactivated.
     */
    public void onDeactivated();

    public boolean isRelativeToCrop();

    /**
     * Receives the image bounds, in the space chosen by isRelativeToCrop.
     */
    public void setImageRect(Rect rect);

    public boolean doRespondOnClick(TouchGesture gesture);
}
