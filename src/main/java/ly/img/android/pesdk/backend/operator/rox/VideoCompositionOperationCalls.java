package ly.img.android.pesdk.backend.operator.rox;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * Keeps a RoxVideoCompositionOperation in step with the video: the export asks for the next frame,
 * play, pause and seek switch the audio, a seek or a changed composition renders again, and an
 * export starts from the first frame.
 */
public class VideoCompositionOperationCalls implements CallRegistry {
   private static final TreeMap synchronyCalls = new TreeMap();
   private static final TreeMap workerThreadCalls = new TreeMap();
   private static final TreeMap mainThreadCalls = new TreeMap();
   private static final CallRegistry.CallHandler initCall =
      (CallHandler) (changes, target, isInit) -> ifSetUp(target, RoxVideoCompositionOperation::refreshAudio);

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

   /** Before its first render the operation has no textures or states to update; its setup reads them. */
   private static void ifSetUp(Object target, Consumer<RoxVideoCompositionOperation> call) {
      RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) target;
      if (!operation.getNeedSetup()) call.accept(operation);
   }

   private static void put(String event, Consumer<RoxVideoCompositionOperation> call) {
      synchronyCalls.put(event, (CallHandler) (changes, target, isInit) -> ifSetUp(target, call));
   }

   static {
      put("VideoState.REQUEST_NEXT_FRAME", RoxVideoCompositionOperation::advanceFrame);
      put("VideoState.REQUEST_SEEK", RoxVideoCompositionOperation::flagAsDirty);
      put("VideoState.VIDEO_START", RoxVideoCompositionOperation::refreshAudio);
      put("VideoState.VIDEO_STOP", RoxVideoCompositionOperation::refreshAudio);
      put("VideoState.SEEK_START", RoxVideoCompositionOperation::refreshAudio);
      put("VideoState.SEEK_STOP", RoxVideoCompositionOperation::refreshAudio);
      put("TrimSettings.MUTE_STATE", RoxVideoCompositionOperation::refreshAudio);
      put("EditorShowState.IS_READY", RoxVideoCompositionOperation::startPlayback);
      put("EditorSaveState.EXPORT_START", RoxVideoCompositionOperation::resetPlayback);
      put("EditorSaveState.EXPORT_DONE", RoxVideoCompositionOperation::rewind);
      put("VideoCompositionSettings.VIDEO_LIST_CHANGED", RoxVideoCompositionOperation::revalidateTexture);
      put("LoadSettings.SOURCE", RoxVideoCompositionOperation::clearTextures);
   }
}
