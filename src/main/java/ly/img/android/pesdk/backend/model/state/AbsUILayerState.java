/*
 * Base for UI-only layers: isUiLayer reports true, and activation is replaced so that a local
 * trigger makes this the layer list's active layer rather than its selected one. The show-state
 * switch, deselection and layer callbacks run as in AbsLayerSettings.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

public abstract class AbsUILayerState extends AbsLayerSettings {

    public AbsUILayerState() {
        // The superclass constructor that takes a class ignores its argument, so Enum.class has no
        // effect here.
        super(Enum.class);
    }

    @Override
    public boolean isUiLayer() {
        return true;
    }

    @Override
    protected void applyActivation(boolean active, boolean isLocalTrigger) {
        if (activated != active) {
            activated = active;
            if (active) {
                Integer showStateId = getShowStateId();
                if (showStateId != null) {
                    getOrCreate(EditorShowState.class).setShowState(showStateId);
                }
                if (isLocalTrigger) {
                    getLayerList().setActiveLayer(this);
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

    @Override
    public void setActivated(boolean newState) {
        applyActivation(newState, true);
    }

    protected AbsUILayerState(Parcel in) {
        super(in);
    }
}
