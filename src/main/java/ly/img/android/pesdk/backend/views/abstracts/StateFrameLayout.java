/*
 * Base FrameLayout for state-driven views. At construction it resolves the editor StateHandler and
 * caches both the display density and the EditorShowState model. While attached to a window it is
 * registered as a listener on that handler. onStateHandlerAttached runs before the registration,
 * and onStateHandlerDetached runs after the unregistration.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import holder.StateHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class StateFrameLayout extends FrameLayout implements StateHolder {
    protected EditorShowState showState;
    protected float density = 1f;
    /**
     * Field initializers run after the FrameLayout constructor returns and before the constructor
     * body. The handler is therefore already set when the body asks it for EditorShowState.
     */
    private StateHandler stateHandler = getStateHandler();

    public StateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Pixels per density-independent pixel, for example 2.0 on a 320 dpi screen.
        density = getResources().getDisplayMetrics().density;
        showState = stateHandler.getStateModel(EditorShowState.class);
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
        // Resolves the handler once and then caches it. The layout editor gets a new StateHandler
        // on the context, and a running app gets the one found through fromContext. If fromContext
        // throws, the stack trace is printed and null is returned.
        if (stateHandler == null) {
            if (isInEditMode()) {
                stateHandler = new StateHandler(getContext());
            } else {
                try {
                    stateHandler = StateHandler.fromContext(getContext());
                } catch (StateHandler.StateHandlerException e) {
                    e.printStackTrace();
                }
            }
        }
        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        onStateHandlerAttached(stateHandler);
        stateHandler.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stateHandler.unregisterListener(this);
        onStateHandlerDetached(stateHandler);
    }
}
