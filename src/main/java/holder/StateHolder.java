package holder;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A view or object that holds the StateHandler it was created with.
 */
public interface StateHolder {
    StateHandler getStateHandler();
}
