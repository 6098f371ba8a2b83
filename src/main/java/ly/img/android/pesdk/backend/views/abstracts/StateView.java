/*
 * Base View that resolves the editor StateHandler when constructed and caches the display density.
 * It tracks whether it is attached, and registers itself as a listener on the handler only while
 * attached. The attach hook runs before registration, and the detach hook runs after
 * unregistration.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import holder.StateHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class StateView extends View implements StateHolder {
    private StateHandler stateHandler = null;
    /**
     * True from onAttachedToWindow until onDetachedFromWindow. Subclasses can read it to skip work
     * while off screen.
     */
    protected boolean attached = false;

    protected float density;

    public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes the given defStyleAttr on, with no default style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The field starts out null, so this always resolves the handler.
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
    public final StateHandler getStateHandler() {
        if (stateHandler == null) {
            try {
                if (isInEditMode()) {
                    stateHandler = new StateHandler(getContext());
                } else {
                    stateHandler = StateHandler.fromContext(getContext());
                }
            } catch (StateHandler.StateHandlerException e) {
                e.printStackTrace();
            }
        }
        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before the hook and registration, so callbacks fired during registration see the
        // view as attached.
        attached = true;

        onStateHandlerAttached(stateHandler);
        stateHandler.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;

        stateHandler.unregisterListener(this);
        onStateHandlerDetached(stateHandler);
    }
}
