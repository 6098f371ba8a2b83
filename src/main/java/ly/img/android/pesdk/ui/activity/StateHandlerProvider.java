/*
 * Exposes a StateHandler, implemented by the activity, its wrappers and state views.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public interface StateHandlerProvider {
    StateHandler getStateHandler();
}
