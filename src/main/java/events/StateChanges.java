package events;

/**
 * The events a StateHandler has seen, and access to its states, as handed to the handlers of a
 * {@link CallRegistry}. The aliases are the names the handlers call the same operation by.
 */
public interface StateChanges {

    /**
     * A callback that runs later, see {@link #call(int, Object, PanelCallback)}.
     */
    interface PanelCallback {
        void callback(StateChanges changes, Object target);
    }

    /**
     * @return true if the event has been fired since the StateHandler was created.
     */
    boolean hasEvent(String event);

    /**
     * @return the state or settings instance of the class.
     */
    <T> T getState(Class<T> stateClass);

    /**
     * Calls the callback on the main thread after delayMs; a call for the same target and callback
     * that is still waiting is replaced, so a burst of events leads to one call.
     */
    void call(int delayMs, Object target, PanelCallback callback);

    default boolean hasChanged(String event) {
        return hasEvent(event);
    }

    default boolean hasChange(String event) {
        return hasEvent(event);
    }

    default boolean contains(String event) {
        return hasEvent(event);
    }

    default boolean has(String event) {
        return hasEvent(event);
    }

    default <T> T getStateModel(Class<T> stateClass) {
        return getState(stateClass);
    }

    default <T> T get(Class<T> stateClass) {
        return getState(stateClass);
    }

    default void postCall(int delayMs, Object target, PanelCallback callback) {
        call(delayMs, target, callback);
    }

    default void schedule(int delayMs, Object target, PanelCallback callback) {
        call(delayMs, target, callback);
    }

    default void scheduleCall(int delayMs, Object target, PanelCallback callback) {
        call(delayMs, target, callback);
    }

    default void dispatch(int delayMs, Object target, PanelCallback callback) {
        call(delayMs, target, callback);
    }
}
