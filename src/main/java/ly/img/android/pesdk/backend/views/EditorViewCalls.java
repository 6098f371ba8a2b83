/*
 * Wires a LayerCanvasView to editor state events. Ten synchrony handlers call view methods
 * directly, four main-thread handlers cover preview readiness, stage overlap, transformation and
 * overlay invalidation, and the worker-thread map stays empty. The init handler, applyState,
 * replays these reactions from a change set: main-thread reactions are posted as small task
 * objects through ThreadUtils.runOnMainThread, and the others run on the caller's thread.
 * applyState has no branch for pause, resume or export start, and the pause and resume handlers
 * return early when isInit is true.
 */
package ly.img.android.pesdk.backend.views;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorViewCalls implements CallRegistry {
    private static final TreeMap synchronyCalls;
    private static final TreeMap workerThreadCalls;
    private static final TreeMap mainThreadCalls;
    private static CallRegistry.CallHandler initCall;


    static {
        synchronyCalls = new TreeMap();

        // The export renders through the canvas: a forced render runs the export chain until the save is done.
        synchronyCalls.put("EditorSaveState.EXPORT_START", (CallRegistry.CallHandler) (changes, target, isInit) -> {
            ((LayerCanvasView) target).requestRender();
            ((LayerCanvasView) target).refresh();
        });

        synchronyCalls.put("EditorShowState.PAUSE", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onPause(changes, target, isInit));

        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onPreviewDirty(changes, target, isInit));

        synchronyCalls.put("EditorShowState.RESUME", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onResume(changes, target, isInit));

        // TRANSFORMATION has two handlers: this one resets the layers, while the entry with the
        // same key in mainThreadCalls syncs the UI transformation.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onTransformationDirty(changes, target, isInit));

        synchronyCalls.put("LayerListSettings.BACKGROUND_COLOR", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onBackgroundColor(changes, target, isInit));

        synchronyCalls.put("LayerListSettings.LAYER_LIST", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onLayerList(changes, target, isInit));

        synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onLayerPreviewDirty(changes, target, isInit));

        synchronyCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onSourceInfo(changes, target, isInit));

        synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onCropRectTranslate(changes, target, isInit));

        mainThreadCalls = new TreeMap();

        mainThreadCalls.put("EditorShowState.PREVIEW_IS_READY", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onPreviewReady(changes, target, isInit));

        mainThreadCalls.put("EditorShowState.STAGE_OVERLAP", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onStageOverlap(changes, target, isInit));

        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onTransformation(changes, target, isInit));

        mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.onUiOverlayInvalid(changes, target, isInit));

        workerThreadCalls = new TreeMap();


        // applyState receives the whole change set and checks each event name itself, because the
        // init handler is a single entry rather than a map keyed by event.
        initCall = (CallRegistry.CallHandler) (changes, target, isInit) -> EditorViewCalls.applyState(changes, target, isInit);
    }

    private static void onCropRectTranslate(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).onLayersReset();
    }

    /**
     * Invalidates the canvas directly; PreviewReadyTask makes the same call when applyState posts
     * it.
     */
    private static void onPreviewReady(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).invalidateCanvas();
    }

    private static void onPause(StateChanges changes, Object target, boolean isInit) {
        LayerCanvasView view = (LayerCanvasView) target;
        // On the init pass the handler returns before touching the view, so only a real pause
        // event triggers updateFromParent.
        if (isInit) {
            return;
        }

        view.updateFromParent();
    }

    private static void onPreviewDirty(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).onLayersReset();
    }

    /**
     * Same reaction as StageOverlapTask, which applyState uses for this event.
     */
    private static void onStageOverlap(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).ensureMinimumZoom();
    }

    /**
     * Reads the current EditorShowState from the change set at call time and passes it to the
     * view.
     */
    private static void onTransformation(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).syncUiTransformation(changes.getStateModel(EditorShowState.class));
    }

    private static void onUiOverlayInvalid(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).invalidate();
    }

    private static void applyState(StateChanges changes, Object target, boolean isInit) {
        LayerCanvasView view = (LayerCanvasView) target;
        // Invalidation goes through a task posted with ThreadUtils.runOnMainThread, mirroring this
        // event's registration in mainThreadCalls, instead of calling view.invalidate() here.
        if (changes.hasEvent("EditorShowState.UI_OVERLAY_INVALID")) {
            ThreadUtils.runOnMainThread(new InvalidateViewTask(view));
        }

        // Background colour and source info are applied directly on the calling thread, as their
        // handlers in the synchrony map do.
        if (changes.hasEvent("LayerListSettings.BACKGROUND_COLOR")) {
            view.applyBackgroundColor(changes.getStateModel(LayerListSettings.class));
        }

        if (changes.hasEvent("LoadState.SOURCE_INFO")) {
            view.applyVideoFrameRate(changes.getStateModel(LoadState.class));
        }

        if (changes.hasEvent("EditorShowState.TRANSFORMATION")) {
            // The task keeps the change set and looks up EditorShowState only when it runs. The
            // layer reset for this event comes later, in the combined test.
            ThreadUtils.runOnMainThread(new TransformationTask(view, changes));
        }

        // notifyLayersSizeChanged runs here, before onLayersReset below, which is the same order
        // onLayerList uses.
        if (changes.hasEvent("LayerListSettings.LAYER_LIST")) {
            view.notifyLayersSizeChanged();
        }

        if (changes.hasEvent("EditorShowState.STAGE_OVERLAP")) {
            ThreadUtils.runOnMainThread(new StageOverlapTask(view));
        }

        // Five events share one reset, so it runs at most once per change set. For example, with
        // TRANSFORMATION and LAYER_LIST both present, the earlier branches post a
        // TransformationTask and notify the size change, then this calls onLayersReset once. The
        // two keyed handlers would each call it, so twice in total.
        if (changes.hasEvent("EditorShowState.TRANSFORMATION") || changes.hasEvent("EditorShowState.PREVIEW_DIRTY") || changes.hasEvent("LayerListSettings.LAYER_LIST") || changes.hasEvent("LayerListSettings.PREVIEW_DIRTY") || changes.hasEvent("TransformSettings.CROP_RECT_TRANSLATE")) {
            view.onLayersReset();
        }

        if (changes.hasEvent("EditorShowState.PREVIEW_IS_READY")) {
            ThreadUtils.runOnMainThread(new PreviewReadyTask(view));
        }
    }

    private static void onResume(StateChanges changes, Object target, boolean isInit) {
        LayerCanvasView view = (LayerCanvasView) target;
        // Mirrors onPause: the init pass returns early, and only a real resume event restores the
        // surface.
        if (isInit) {
            return;
        }

        view.restoreSurface();
    }

    /**
     * Resets the layers for the synchrony TRANSFORMATION entry; syncing the UI is left to
     * onTransformation in the main-thread map.
     */
    private static void onTransformationDirty(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).onLayersReset();
    }

    private static void onBackgroundColor(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).applyBackgroundColor(changes.getStateModel(LayerListSettings.class));
    }

    private static void onLayerList(StateChanges changes, Object target, boolean isInit) {
        LayerCanvasView view = (LayerCanvasView) target;
        view.notifyLayersSizeChanged();
        view.onLayersReset();
    }

    private static void onLayerPreviewDirty(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).onLayersReset();
    }

    private static void onSourceInfo(StateChanges changes, Object target, boolean isInit) {
        ((LayerCanvasView) target).applyVideoFrameRate(changes.getStateModel(LoadState.class));
    }


    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    public CallRegistry.CallHandler getInitCall() {
        return initCall;
    }
}
