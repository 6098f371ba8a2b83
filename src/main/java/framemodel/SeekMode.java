package framemodel;

/**
 * What the frame tool's slider edits, with the slider's range for it and the id of the option
 * that shows it (3 width, 4 opacity).
 */
public enum SeekMode {
    NONE(-1f, 1f, -1),
    WIDTH(0f, 0.5f, 3),
    OPACITY(0f, 1f, 4);

    public final float min;
    public final float max;
    public final int optionId;

    SeekMode(float min, float max, int optionId) {
        this.min = min;
        this.max = max;
        this.optionId = optionId;
    }
}
