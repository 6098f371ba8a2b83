package state;

/**
 * A settings value with its own undo snapshot (RevertStrategy.REVERTIBLE_INTERFACE).
 */
public interface Snapshottable {
    Object createSnapshot();

    void restoreSnapshot(Object snapshot);
}
