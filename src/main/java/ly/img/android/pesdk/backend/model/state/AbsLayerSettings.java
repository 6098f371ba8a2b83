package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.os.Parcel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.layer.base.LayerCallbacks;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.SettingsState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TouchGesture;

/**
 * <p>
 * Abstract settings of a layer that creates and manages its {@link LayerCallbacks}.
 * </p>
 */
public abstract class AbsLayerSettings extends ImglySettings {

    /**
     * Empty layer that is used when no {@link LayerCallbacks} could be created;
     *
     */
    protected static final LayerCallbacks emptyLayer = new LayerCallbacks() {
        @Override
        public boolean doRespondOnClick(TouchGesture downEvent) {
            return false;
        }

        @Override
        public void onMotionEvent(TouchGesture event) {

        }

        @Override
        public void setImageRect(Rect imageRect) {

        }

        @Override
        public void onSizeChanged(int width, int height) {

        }

        @Override
        public boolean onAttached() {
            return false;
        }

        @Override
        public boolean onDetached() {
            return false;
        }

        @Override
        public void onActivated() {

        }

        @Override
        public void onDeactivated() {

        }

        @Override
        public boolean isRelativeToCrop() {
            return false;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }
    };


    /**
     * Reference to the {@link LayerListSettings}
     */
    private LayerListSettings layerList = null;

    /**
     * Specific layer Object
     */
    protected LayerCallbacks layer = null;

    /**
     * Reentrant lock for
     *
     * @see #getOrCreateLayer()
     */
    protected Lock lock = new ReentrantLock(true);
    /**
     * Flag to lock layer form the layerList
     *
     * @see #setListLocked(boolean)
     */
    private boolean listLocked = false;

    public boolean activated = false;

    /**
     * Registers the instance in the LayerList
     */
    public void registerInLayerList() {
        // addLayer both adds this layer to the list and puts it on top.
        LayerListSettings layerListSettings = getSettingsModel(LayerListSettings.class);
        layerListSettings.addLayer(this);

    }

    public void unregisterFromLayerList() {
        getLayerList().removeLayer(this);
        getLayerList().markPreviewDirty();
    }

    /**
     * This method return true if {@link #unregisterFromLayerList()} is possible called.
     *
     * @return true if the layer can be deleted
     */
    public boolean isDeletable() {
        return true;
    }

    /**
     * Attaches this settings to the given holder, directly to the handler if it is a {@link StateHandler}.
     *
     * @param holder holder
     */
    protected void attachToHolder(SettingsHolderInterface holder) {
        // A StateHandler holder is attached directly as a handler; a null holder is ignored.
        if (holder instanceof StateHandler) {
            super.attachToHandler((StateHandler) holder);
        } else if (holder != null) {
            super.attach(holder);
        }
    }

    /**
     * Returns if the layer is a {@link AbsUILayerState} or not
     *
     * @return true if the layer is a {@link AbsUILayerState} or not
     */
    public boolean isUiLayer() {
        return false;
    }

    /**
     * Returns true if this layer has to be recreated from time to time
     *
     * @return true if this layer has to be recreated from time to time
     */
    public abstract boolean isTransient();

    /**
     * Returns and if not exist generates the {@link LayerCallbacks}
     * <p>
     * This method is Thread-Lock protected that nothing else change the {@link LayerCallbacks}
     * instance after creating it.
     * </p>
     *
     * @return a {@link LayerCallbacks} instance to the created {@link #createLayer()}
     */

    public final LayerCallbacks getOrCreateLayer() {
        // Fast path without the lock; the second check under the lock stops two threads from both
        // creating a layer.
        LayerCallbacks lLayer = layer;
        if (lLayer == null && isAttachedToHandler()) {
            try {
                // Rects are fetched before locking so that an UnattachedStateException here never
                // leaves the lock held.
                EditorShowState editorShowState = getOrCreate(EditorShowState.class);
                Rect imageRect = editorShowState.getImageRect();
                Rect screenRect = editorShowState.getScreenRect();
                lock.lock();
                if ((lLayer = layer) == null) {
                    try {
                        layer = lLayer = createLayer();
                    } catch (SettingsState.UnattachedStateException e) {
                        // The empty layer is returned but not stored, so a later call tries
                        // createLayer again.
                        lLayer = emptyLayer;
                        return lLayer;
                    } catch (Exception e) {
                        e.printStackTrace();
                        lLayer = emptyLayer;
                        return lLayer;
                    } finally {
                        // The finally block releases the lock on every path through this try,
                        // including the early returns.
                        lock.unlock();
                    }
                    if (lLayer == null) {
                        lLayer = emptyLayer;
                    }
                    // A width of 0 or 1 means the image is not yet measured; the layer then gets
                    // its size from later callbacks.
                    if (imageRect.width() > 1) {
                        lLayer.onSizeChanged(screenRect.width(), screenRect.height());
                        lLayer.setImageRect(imageRect);
                    }
                } else {
                    // Already create, unlock and returns

                    lock.unlock();
                }
                return lLayer;
            } catch (SettingsState.UnattachedStateException e) {
                return emptyLayer;
            }
        }
        if (lLayer == null) {
            // Never returns null; callers can call methods on the result directly.
            lLayer = emptyLayer;
        }
        return lLayer;
    }

    /**
     * Returns the current {@link LayerCallbacks}
     * or null if the layer not generated.
     * {@link #getOrCreateLayer()}
     *
     * @return null or a Instance of the layerCallbacks
     * @see #getOrCreateLayer()
     */
    /** The layer if it has been created, else null (no layer is created). */
    public LayerCallbacks getExistingLayer() {
        return layer;
    }

    public LayerCallbacks getLayer() {
        return layer;
    }

    /**
     * Creates a new {@link LayerCallbacks} for the layer.
     *
     * @return returns the created {@link LayerCallbacks}
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @see #getOrCreateLayer()
     */
    protected abstract LayerCallbacks createLayer() throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException;

    /**
     * This method return the settings name of the current layers {@link AbsLayerSettings}
     * or null.
     *
     * @return the settings name of the current layers layerSettings
     */
    public abstract String getSettingsName();

    public LayerListSettings getLayerList() {
        // Looked up lazily and cached on first use.
        if (this.layerList == null) {
            layerList = getSettingsModel(LayerListSettings.class);
        }
        return layerList;
    }

    // /////////////////////////////////////////Customizations////////////////////////////////////////

    /**
     * return the aspect ratio of the contain rect of the layers come object.
     *
     * @return the width compare to the height of the current layers Rect
     * @see #getOrCreateLayer()
     */
    public float getAspectRatio() {
        return 1f;
    }

    protected void applyActivation(boolean active, boolean isLocalTrigger) {
        // Does nothing when the state does not change, so repeated calls do not fire onActivated
        // or onDeactivated again.
        if (activated != active) {
            activated = active;
            if (active) {
                Integer showStateId = getShowStateId();
                if (showStateId != null) {
                    getOrCreate(EditorShowState.class).setShowState(showStateId);
                }
                // Only a local trigger updates the list selection; this keeps a change that came
                // from the list from calling back into it.
                if (isLocalTrigger) {
                    getLayerList().setSelectedLayer(this);
                }
                getOrCreateLayer().onActivated();
            } else {
                if (isLocalTrigger) {
                    getLayerList().deselectLayer(this);
                }
                getOrCreateLayer().onDeactivated();
            }
        }
    }


    public boolean isActivated() {
        return activated;
    }

    public final boolean isSelected() {
        return getLayerList().getCurrentLayer() == this;
    }

    public final boolean getListLocked() {
        return listLocked;
    }

    /**
     * Return the integer ShowState where this settings activated should switch the showState.
     * So the menu change for this layers show setting state.
     *
     * @return null if no state change should be done, or a Unique showstate id
     */
    public Integer getShowStateId() {
        return null;
    }


    public void setActivated(boolean newState) {
        applyActivation(newState, true);
    }

    protected void notifyAttached() {
        if (isAttachedToHandler()) {
            getOrCreateLayer().onAttached();
        }
    }

    protected void notifyDetached() {
        if (isAttachedToHandler()) {
            getOrCreateLayer().onDetached();
        }
    }

    /**
     * Sets the flag to ignore this layer on updates inside the {@link LayerListSettings}
     *
     * @param listLocked true if ignore this layer on updates from {@link LayerListSettings}
     */
    public void setListLocked(boolean listLocked) {
        this.listLocked = listLocked;
    }


    // /////////////////////////////////////////Manage layerSettings instances////////////////////////////////////////

    public AbsLayerSettings() {
    }

    /**
     * The argument is ignored.
     */
    public AbsLayerSettings(Class uniqueStateObj) {
    }

    protected AbsLayerSettings(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Drops a layer made before the settings were bound to their current state handler, so that
     * {@link #getOrCreateLayer()} makes it again for this one.
     */
    protected void updateLayer() {
        LayerCallbacks old = layer;
        if (old != null) {
            old.onDetached();
            clearLayer();
        }
    }

    protected void clearLayer() {
        layer = null;
    }
}
