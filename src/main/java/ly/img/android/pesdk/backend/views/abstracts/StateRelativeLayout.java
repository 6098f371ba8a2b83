/*
 * Base RelativeLayout that resolves the editor StateHandler when constructed and caches the
 * display density. It registers itself as a listener on the handler while it is attached to a
 * window. The attach hook runs before registration and the detach hook after unregistration.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import holder.StateHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class StateRelativeLayout extends RelativeLayout implements StateHolder {

    private StateHandler stateHandler = null;

    protected float density;

    public StateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The field is still null at this point, so this call always performs the lookup.
        stateHandler = getStateHandler();

        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Override this method to perform additional tasks on the attaching the StateHandler
     *
     * @param stateHandler StateHandler to bind to
     */
    protected void onStateHandlerAttached(StateHandler stateHandler) {

    }

    protected void onStateHandlerDetached(StateHandler stateHandler) {

    }

    @Override
    public StateHandler getStateHandler() {
        if (stateHandler == null) {
            // Here a failed lookup is rethrown as an unchecked RuntimeException, so construction
            // fails instead of leaving the handler null.
            try {
                if (isInEditMode()) {
                    stateHandler = new StateHandler(getContext());
                } else {
                    stateHandler = StateHandler.fromContext(getContext());
                }
            } catch (StateHandler.StateHandlerException e) {
                throw new RuntimeException(e);
            }
        }
        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        onStateHandlerAttached(stateHandler);
        // Runs after the subclass hook, so the hook can finish its setup before any state events
        // arrive.
        stateHandler.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stateHandler.unregisterListener(this);
        onStateHandlerDetached(stateHandler);
    }
}
