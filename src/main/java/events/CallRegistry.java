package events;

import java.util.Map;

/**
 * Table of the event handlers of one listener class: the handlers that run on the thread that fires
 * the event, on the main thread and on the worker thread, and the call that runs once when a listener
 * registers (it sees the events fired before).
 */
public interface CallRegistry {

    /**
     * A handler of one event for a listener object.
     */
    interface CallHandler {
        void call(StateChanges changes, Object target, boolean isInitCall);
    }

    CallHandler getInitCall();

    Map<String, CallHandler> getSynchronyCalls();

    Map<String, CallHandler> getMainThreadCalls();

    Map<String, CallHandler> getWorkerThreadCalls();
}
