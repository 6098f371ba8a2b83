package events;

/**
 * Listens to the events of one state (see SettingsState.addCallback).
 */
public interface StateChangeListener {
    void onStateChangeEvent(String event);
}
