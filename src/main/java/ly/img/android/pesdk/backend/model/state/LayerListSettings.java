package ly.img.android.pesdk.backend.model.state;

import layers.LayerSettingsList;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;

import app.license.AppContextHolder;
import app.license.ApplicationHolder;
import app.license.AttrIds;
import app.license.ColorIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.layer.base.LayerCallbacks;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * Holds the list of {@link AbsLayerSettings}, the selected and active layer and the background color.
 */
public class LayerListSettings extends ImglySettings {
    public static final Creator<LayerListSettings> CREATOR = new Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel in) {
            return new LayerListSettings(in);
        }


        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

    @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    private LayerSettingsList layerSettingsList = null;
    // active UI layer
    private AbsUILayerState activeLayer;
    // selected layer
    private AbsLayerSettings selectedLayer;

    // background color as RGBA 0..1
    private float[] backgroundColorRgba = null;
    // true if the background color was set explicitly
    private boolean backgroundColorSet = false;

    private ReentrantReadWriteLock layerListLock = new ReentrantReadWriteLock();
    private Lock readLock = layerListLock.readLock();
    private Lock writeLock = layerListLock.writeLock();
    private volatile boolean y = false;
    private volatile boolean z = false;
    private Bitmap A = null;


    @Override
    public boolean isModified() {
        // Iterates while holding the read lock.
        readLock.lock();
        try {
            for (AbsLayerSettings layerSettings : (Iterable<AbsLayerSettings>) layerSettingsList) {
                boolean layerStateChanged = layerSettings.isModified();
                if (layerStateChanged) {
                    return true;
                }
            }
        } finally {
            readLock.unlock();
        }

        return false;
    }

    /**
     * Mark the layers list as dirty. So a prepared preview bitmap must rebuild.
     */
    public void markPreviewDirty() {
        dispatchEvent("LayerListSettings.PREVIEW_DIRTY");
    }

    /**
     * In order to be thread safe acquire the read lock of the list of layers.
     */
    public void lockRead() {
        // Each call must be matched by unlockRead on the same thread, since the read lock is reentrant and
        // counted per call.
        readLock.lock();
    }

    /**
     * In order to be thread safe release the read lock of the list of layers.
     */
    public void unlockRead() {
        readLock.unlock();
    }

    /**
     * Equals for the LayerListSettings.
     *
     * @param o object to compare
     * @return true if the objects are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        try {
            readLock.lock();
            LayerListSettings that = (LayerListSettings) o;
            return layerSettingsList.equals(that.layerSettingsList);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Hashcode of the class.
     *
     * @return int represent the hashcode
     */
    @Override
    public int hashCode() {
        // Reads the list without the lock, unlike equals.
        int result = super.hashCode();
        result = 31 * result + layerSettingsList.hashCode();
        return result;
    }

    /**
     * Set the background color of the layer list as color [RGBA 0..1].
     *
     * @param backgroundColor ARGB int
     * @return this
     */
    public LayerListSettings setBackgroundColor(int backgroundColor) {
        // Example: 0x80FF0000 gives {1, 0, 0, about 0.502}.
        backgroundColorRgba = new float[4];
        backgroundColorRgba[0] = Color.red(backgroundColor) / 255F;
        backgroundColorRgba[1] = Color.green(backgroundColor) / 255F;
        backgroundColorRgba[2] = Color.blue(backgroundColor) / 255F;
        backgroundColorRgba[3] = Color.alpha(backgroundColor) / 255F;
        backgroundColorSet = true;
        dispatchEvent("LayerListSettings.BACKGROUND_COLOR");
        return this;
    }

    /**
     * Get the background color of the layer list as color [RGBA 0..1].
     *
     * @return Float data array
     */
    public float[] getBackgroundColor() {
        return backgroundColorRgba;
    }

    /**
     * Get the background color of the layer list as color ARGB int {@link Color}.
     *
     * @return color int
     */
    public int getBackgroundColorInt() {
        // This throws if no background color has been set yet, since the colour starts null until setBackgroundColor or applyThemeBackgroundColor
        // runs.
        return Color.argb(
                Math.round(255F * backgroundColorRgba[3]),
                Math.round(255F * backgroundColorRgba[0]),
                Math.round(255F * backgroundColorRgba[1]),
                Math.round(255F * backgroundColorRgba[2])
        );
    }

    /**
     * Get the list of all Layers and their Setting.
     *
     * @return return a {@link LayerSettingsList}
     */
    public List<AbsLayerSettings> getLayerSettingsList() {
        return layerSettingsList;
    }

    /**
     * Check if the given layer is the top layer.
     *
     * @param i Layer setting for check
     * @return true if is top layer
     */
    public Boolean isTopLayer(AbsLayerSettings i) {
        try {
            readLock.lock();
            // A negative index means there is no top layer, and the result is then false.
            int index = layerSettingsList.lastIndex();
            return index >= 0 && layerSettingsList.get(index) == i;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Add a layer and select it.
     *
     * @param iLayerSettings Instance implement {@link AbsLayerSettings}
     * @return this
     */
    public LayerListSettings addAndSelectLayer(AbsLayerSettings iLayerSettings) {
        addLayer(iLayerSettings);
        setSelectedLayer(iLayerSettings);
        return this;
    }

    /**
     * Insert a layer at the given position.
     *
     * @param position       Index of the position to which the element is to be inserted.
     * @param iLayerSettings Instance implement {@link AbsLayerSettings}
     * @return this
     */
    public LayerListSettings addLayer(int position, AbsLayerSettings iLayerSettings) {
        // The lock is released without a finally block, so an exception from add leaves it held.
        writeLock.lock();
        layerSettingsList.add(position, iLayerSettings);

        iLayerSettings.attachToHolder(getHolder());

        writeLock.unlock();

        // Listeners and the layer callback run after the lock is released, so their code can take
        // the lock again.
        iLayerSettings.notifyAttached();
        dispatchEvent("LayerListSettings.ADD_LAYER");
        dispatchEvent("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Add a layer to the end of the list, removing an earlier entry of it.
     *
     * @param iLayerSettings Instance implement {@link AbsLayerSettings}
     * @return this
     */
    public LayerListSettings addLayer(AbsLayerSettings iLayerSettings) {
        if (iLayerSettings == null) {
            return this;
        }
        writeLock.lock();

        // A transient layer replaces any layer of the same class
        if (iLayerSettings.isTransient()) {
            // Remove double Layer Settings
            Class<? extends AbsLayerSettings> settingsClass = iLayerSettings.getClass();
            AbsLayerSettings iSetting = null;
            for (int i = 0, layerSettingsListSize = layerSettingsList.size(); i < layerSettingsListSize; i++) {
                AbsLayerSettings aSetting = (AbsLayerSettings) layerSettingsList.get(i);
                if (aSetting.getClass() == settingsClass) {
                    iSetting = aSetting;
                    break;
                }
            }
            if (iSetting != null) {
                layerSettingsList.remove(iSetting);
            }
        } else {
            // Remove double Settings
            layerSettingsList.remove(iLayerSettings);
        }

        layerSettingsList.add(iLayerSettings);


        // Only a detached layer gets the holder again; for the others the holder
        // already set is kept.
        if (iLayerSettings.isDetached()) {
            iLayerSettings.attachToHolder(getHolder());
        }

        writeLock.unlock();

        iLayerSettings.notifyAttached();

        dispatchEvent("LayerListSettings.ADD_LAYER");
        dispatchEvent("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Move a Layer to the very end of the list and render to top.
     *
     * @param iLayerSettings the instance to bring to front
     * @return this
     */
    public LayerListSettings bringToFront(AbsLayerSettings iLayerSettings) {
        if (iLayerSettings != null) {
            dispatchEvent("LayerListSettings.BRING_TO_FRONT");

            boolean changed = false;
            writeLock.lock();
            try {
                int indexOf = layerSettingsList.lastIndexOf(iLayerSettings);
                // A layer that is already last, or not in the list, causes no LAYER_LIST event,
                // but BRING_TO_FRONT is still sent.
                if (indexOf >= 0 && indexOf != layerSettingsList.lastIndex()) {
                    changed = true;
                    layerSettingsList.remove(iLayerSettings);
                    layerSettingsList.add(iLayerSettings);
                }
            } finally {
                writeLock.unlock();
            }
            if (changed) {
                dispatchEvent("LayerListSettings.LAYER_LIST");
            }
        }

        return this;
    }

    /**
     * Remove this layer instance.
     * Deselect first.
     *
     * @param iLayerSettings instance of layer
     * @return this
     */
    public LayerListSettings removeLayer(AbsLayerSettings iLayerSettings) {
        dispatchEvent("LayerListSettings.REMOVE_LAYER");

        // The layer is deselected before it leaves the list, so selection listeners still find it
        // in the list.
        if (selectedLayer == iLayerSettings) {
            setSelectedLayer(null);
        }

        writeLock.lock();
        layerSettingsList.remove(iLayerSettings);
        writeLock.unlock();

        iLayerSettings.notifyDetached();

        dispatchEvent("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Get the active layer, or the selected layer if none is active.
     *
     * @return the current layer
     */
    public AbsLayerSettings getCurrentLayer() {
        return activeLayer == null ? selectedLayer : activeLayer;
    }

    /**
     * Set a current layer as active reference.
     *
     * @param iLayerSettings Instance implement {@link AbsUILayerState}
     * @return this
     */
    public LayerListSettings setActiveLayer(AbsUILayerState iLayerSettings) {
        if (activeLayer != iLayerSettings) {
            if (activeLayer != null) {
                activeLayer.applyActivation(false, false);
            }
            activeLayer = iLayerSettings;
            if (activeLayer != null) {
                activeLayer.applyActivation(true, false);
            } else {
                getStateModel(EditorShowState.class).setShowState(EditorShowState.DEFAULT_SHOW_STATE);
            }
            dispatchEvent("LayerListSettings.ACTIVE_LAYER");
        }
        return this;
    }

    /**
     * Get the selected layer reference.
     *
     * @return Instance implement {@link AbsLayerSettings}
     */
    public AbsLayerSettings getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * Whether the layer holds nothing to keep (no layer, or one without content, like a brush
     * layer with no strokes).
     *
     * @param layerSettings the layer, may be null
     * @return true if there is nothing to keep
     */
    public boolean isLayerEmpty(AbsLayerSettings layerSettings) {
        return layerSettings == null || !layerSettings.isSaveable();
    }

    /**
     * Remove the active or selected layer reference.
     *
     * @param oldLayer Instance implement {@link AbsLayerSettings}
     * @return true if the layer was active or selected
     */
    public boolean deselectLayer(AbsLayerSettings oldLayer) {
        if (activeLayer == oldLayer) {
            activeLayer = null;
            dispatchEvent("LayerListSettings.ACTIVE_LAYER");
            // After the active layer is cleared, the selected layer is selected again so the
            // editor shows its default tool.
            setSelectedLayer(selectedLayer);
            return true;
        } else if (selectedLayer == oldLayer) {
            setSelectedLayer(null);
            dispatchEvent("LayerListSettings.SELECTED_LAYER");
            return true;
        }
        return false;
    }

    /**
     * Sets the current layer as a reference.
     *
     * @param iLayerSettings Instance implement {@link AbsLayerSettings}
     * @return this
     */
    public LayerListSettings setSelectedLayer(AbsLayerSettings iLayerSettings) {
        if (selectedLayer != iLayerSettings) {
            if (selectedLayer != null) {
                selectedLayer.applyActivation(false, false);
            }
            selectedLayer = iLayerSettings;
            if (selectedLayer != null) {
                selectedLayer.applyActivation(true, false);
            } else {
                getStateModel(EditorShowState.class).setShowState(EditorShowState.DEFAULT_SHOW_STATE);
            }
            dispatchEvent("LayerListSettings.SELECTED_LAYER");
        } else if (selectedLayer != null) {
            Integer defaultId = selectedLayer.getShowStateId();
            EditorShowState n = getStateModel(EditorShowState.class);
            n.setShowState(defaultId != null ? defaultId : EditorShowState.DEFAULT_SHOW_STATE);
            dispatchEvent("LayerListSettings.RESELECTED_LAYER");
        }
        return this;
    }

    /**
     * Sets the default background color from the theme, unless a color was set explicitly.
     */
    public void applyThemeBackgroundColor() {
        if (backgroundColorSet) {
            return;
        }
        UiConfigTheme uiConfigTheme = getSettingsModel(UiConfigTheme.class);
        int theme = uiConfigTheme.getTheme();
        TypedArray typedArray = AppContextHolder.getContext().obtainStyledAttributes(theme, new int[]{
                AttrIds.backgroundColor,
        });
        int defaultColor = ApplicationHolder.getResources().getColor(ColorIds.defaultBackground);
        int colorInt = typedArray.getColor(0, defaultColor);
        typedArray.recycle();
        setBackgroundColor(colorInt);
        // A theme color does not count as set explicitly, so a later theme change can still
        // replace it.
        backgroundColorSet = false;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshalled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    void onImageRectChanged(EditorShowState editorShowState) {
        try {
            readLock.lock();

            Rect imageRect = editorShowState.getImageRect();

            for (int i = 0; i < layerSettingsList.size(); i++) { // update all parts
                AbsLayerSettings layerState = (AbsLayerSettings) layerSettingsList.get(i);
                // The thumbnail rectangle is read again for each layer; every layer gets the same
                // image rectangle.
                Rect thumbNailRect = editorShowState.getScreenRect();
                LayerCallbacks l = layerState.getOrCreateLayer();
                l.onSizeChanged(thumbNailRect.width(), thumbNailRect.height());
                l.setImageRect(imageRect);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Write this instance to passed parcel.
     *
     * @param dest  where to write
     * @param flags addition flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            readLock.lock();
            ArrayList saveList = new ArrayList(layerSettingsList.size());
            for (int i = 0; i < layerSettingsList.size(); i++) { // update all parts
                AbsLayerSettings layerSettings = (AbsLayerSettings) layerSettingsList.get(i);
                // UI layers are not saved. Reference layers are saved as placeholders and rebuilt
                // from the handler after loading.
                if (!layerSettings.isUiLayer()) { // Ignore UI layer
                    if (layerSettings.isTransient()) {
                        saveList.add(new AbsStaticLayerReferance(layerSettings));
                    } else {
                        saveList.add(layerSettings);
                    }
                }
            }
            dest.writeList(saveList);
            dest.writeFloatArray(backgroundColorRgba);
            dest.writeByte(backgroundColorSet ? (byte) 1 : 0);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    protected void onBind() {
        super.onBind();

        final SettingsHolderInterface holder = getHolder();

        // A list created without a parcel is made here, on first attach.
        if (layerSettingsList == null) {
            layerSettingsList = new LayerSettingsList(this);
        }

        StateHandler handler = getStateHandler();

        if (handler != null) {
            AbsLayerSettings colorPicker = (AbsLayerSettings)
                    handler.findStateByName("ly.img.android.pesdk.backend.model.state.ColorPipetteState", AbsLayerSettings.class);
            AbsLayerSettings focus = (AbsLayerSettings)
                    handler.findStateByName("ly.img.android.pesdk.backend.model.state.FocusSettings", AbsLayerSettings.class);
            AbsLayerSettings overlay = (AbsLayerSettings)
                    handler.findStateByName("ly.img.android.pesdk.backend.model.state.OverlaySettings", AbsLayerSettings.class);
            AbsLayerSettings transform = (AbsLayerSettings)
                    handler.findStateByName("ly.img.android.pesdk.backend.model.state.TransformSettings", AbsLayerSettings.class);

            final AbsLayerSettings[] top = new AbsLayerSettings[]{colorPicker, focus, overlay, transform,};

            AbsLayerSettings frame = (AbsLayerSettings)
                    handler.findStateByName("ly.img.android.pesdk.backend.model.state.FrameSettings", AbsLayerSettings.class);
            AbsLayerSettings brush = (AbsLayerSettings)
                    handler.findStateByName("ly.img.android.pesdk.backend.model.state.BrushSettings", AbsLayerSettings.class);
            final AbsLayerSettings[] bottom = new AbsLayerSettings[]{frame, brush,};

            // The top layers take the first positions in a fixed order, ahead of any layers
            // restored from the parcel.
            int ii = 0;
            for (AbsLayerSettings layer : top) {
                if (layer != null) {
                    addLayer(ii, layer);
                    ii += 1;
                }
            }

            boolean[] bottomCheck = new boolean[bottom.length];
            List layerSettingsList = getLayerSettingsList();
            // The scan starts after the top layers just inserted. Restored copies of those layers
            // are removed, so each one appears only once.
            for (int i = ii; i < layerSettingsList.size(); i++) {
                AbsLayerSettings layerSettings = (AbsLayerSettings) layerSettingsList.get(i);
                if (layerSettings instanceof AbsStaticLayerReferance) {
                    layerSettings = ((AbsStaticLayerReferance) layerSettings).getFromHolder(handler);
                    layerSettingsList.set(i, layerSettings);
                }
                // Reference placeholders are replaced with the handler's live instances before the
                // holder is set.
                layerSettings.attachToHolder(holder);

                for (int j = 0; j < bottom.length; j++) {
                    if (bottom[j] == layerSettings) {
                        bottomCheck[j] = true;
                        break;
                    }
                }

                //Remove double settings !!!
                for (AbsLayerSettings absSettings : top) {
                    if (absSettings == layerSettings) {
                        layerSettingsList.remove(i);
                        i--;
                        break;
                    }
                }
            }

            // Bottom layers missing from the restored list are appended, which puts them after the
            // layers already there.
            for (int i = 0; i < bottom.length; i++) {
                if (!bottomCheck[i]) {
                    AbsLayerSettings layer = bottom[i];
                    if (layer != null) {
                        addLayer(layer);
                    }
                }
            }


            // A restored color that was set explicitly is kept; in every other case the theme
            // default is applied.
            if (backgroundColorRgba != null && backgroundColorSet) {
                // Nothing
            } else {
                applyThemeBackgroundColor();
            }
            invalidateState();
        } else {
            // With no handler, each entry is only resolved and attached to the holder; none of the
            // default layers are added.
            for (int i = 0; i < layerSettingsList.size(); i++) {
                attachLayerAt(i);
            }
        }
    }

    private void attachLayerAt(int i) {
        AbsLayerSettings layerSettings;

        writeLock.lock();
        try {
            SettingsHolderInterface shi = getHolder();
            layerSettings = (AbsLayerSettings) layerSettingsList.get(i);
            if (layerSettings instanceof AbsStaticLayerReferance) {
                layerSettings = ((AbsStaticLayerReferance) layerSettings).getFromHolder(shi);
                layerSettingsList.set(i, layerSettings);
            }
            layerSettings.attachToHolder(shi);
        } finally {
            writeLock.unlock();
        }

        // Notify outside the write lock
        layerSettings.notifyAttached();
    }

    /**
     * Create a LayerListSettings from a Parcel.
     *
     * @param in parcel to read from
     */
    protected LayerListSettings(Parcel in) {
        super(in);
        layerSettingsList = new LayerSettingsList(this);
        // Reads the list as written by writeToParcel. Reference placeholders stay in it until y or
        // l0 resolves them.
        in.readList(layerSettingsList, AbsLayerSettings.class.getClassLoader());

        backgroundColorRgba = in.createFloatArray();
        backgroundColorSet = in.readByte() == 1;
    }

    public LayerListSettings() {
    }
}
