/*
 * Forwards editor lifecycle events to an AudioGalleryToolPanel through the CallRegistry interface.
 * Pause, resume and shutdown of EditorShowState are registered only in the synchrony map, each
 * calling the matching onEditor method on the panel. The main-thread and worker-thread maps stay
 * empty, and the init call does nothing with the panel beyond a cast.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class AudioGalleryPanelBinding implements CallRegistry {

    private final static TreeMap synchronyCalls = new TreeMap();

    static {
        // Handlers cast target to AudioGalleryToolPanel and read neither the StateChanges nor
        // flag; a target of another type throws ClassCastException.
        synchronyCalls.put("EditorShowState.PAUSE", (CallRegistry.CallHandler) (changes, target, flag) -> onPause(changes, target, flag));
        synchronyCalls.put("EditorShowState.RESUME", (CallRegistry.CallHandler) (changes, target, flag) -> onResume(changes, target, flag));
        synchronyCalls.put("EditorShowState.SHUTDOWN", (CallRegistry.CallHandler) (changes, target, flag) -> onShutdown(changes, target, flag));
    }

    private static void onPause(StateChanges changes, Object target, boolean flag) {
        ((AudioGalleryToolPanel) target).onEditorPause();
    }

    private static void onResume(StateChanges changes, Object target, boolean flag) {
        ((AudioGalleryToolPanel) target).onEditorResume();
    }

    private static void onShutdown(StateChanges changes, Object target, boolean flag) {
        ((AudioGalleryToolPanel) target).onEditorShutdown();
    }

    private final static TreeMap mainThreadCalls = new TreeMap();

    private final static TreeMap workerThreadCalls = new TreeMap();

    private static CallRegistry.CallHandler initCall = (changes, target, flag) -> onInit(changes, target, flag);

    private static void onInit(StateChanges changes, Object target, boolean flag) {
        // The cast is the only step, so a target of another type fails here with
        // ClassCastException.
        AudioGalleryToolPanel panel = (AudioGalleryToolPanel) target;
    }

    @Override public CallRegistry.CallHandler getInitCall() {
        return initCall;
    }

    @Override public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
