/*
 * Keys are event names, and values are handlers that cast the target to SpriteDurationToolPanel
 * and call it. The static block fills only the main-thread table. The synchronous and worker
 * tables stay empty, and the getters hand out the same shared maps.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * Callback connection class, for SpriteDurationToolPanel: a change of a sprite's time range is
 * saved as a local history step; history and play state changes refresh the quick options.
 *
 * @see SpriteDurationToolPanel
 */
public class SpriteDurationToolPanelCalls implements CallRegistry {
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // Each of the three layer settings classes gets one key, such as
        // "TextLayerSettings.SpriteLayer.TIME", and all of them map to the same settings handler.
        for (String sprite : new String[]{"ImageStickerLayerSettings", "TextDesignLayerSettings", "TextLayerSettings"}) {
            mainThreadCalls.put(sprite + ".SpriteLayer.TIME", (CallHandler) (changes, target, isSilence) -> ((SpriteDurationToolPanel) target).onSettingsChangedEvents());
        }
        for (String history : new String[]{"HistoryState.HISTORY_CREATED", "HistoryState.UNDO", "HistoryState.REDO"}) {
            mainThreadCalls.put(history, (CallHandler) (changes, target, isSilence) -> onMenuChanged(changes, target));
        }
        for (String play : new String[]{"VideoState.VIDEO_START", "VideoState.VIDEO_STOP"}) {
            // Play start and stop update the panel's play state before the quick options are
            // refreshed.
            mainThreadCalls.put(play, (CallHandler) (changes, target, isSilence) -> {
                ((SpriteDurationToolPanel) target).onPlayStateChanged();
                onMenuChanged(changes, target);
            });
        }
    }

    /**
     * History and play events both use this: it takes the HistoryState out of the changes and
     * passes it to the panel.
     */
    private static void onMenuChanged(StateChanges changes, Object target) {
        ((SpriteDurationToolPanel) target).onMenuChanged(changes.getState(HistoryState.class));
    }

    @Override
    public CallHandler getInitCall() {
        return null;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
