package ly.img.android.pesdk.ui.model.state;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import events.CallRegistry;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * The events {@link UiStateMenu} follows: a layer selection opens the tool of the selected layer,
 * or returns to the main menu when no layer is selected.
 */
public class UiStateMenuCalls implements CallRegistry {
    private static final Map<String, CallHandler> mainThreadCalls = new TreeMap<>();

    static {
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (changes, target, isInitCall) ->
                ((UiStateMenu) target).selectToolForLayer(changes.getStateModel(LayerListSettings.class)));
    }

    @Override
    public CallHandler getInitCall() {
        return null;
    }

    @Override
    public Map<String, CallHandler> getSynchronyCalls() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, CallHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, CallHandler> getWorkerThreadCalls() {
        return Collections.emptyMap();
    }
}
