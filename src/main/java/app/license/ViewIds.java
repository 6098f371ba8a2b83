package app.license;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int canvasView = R.id.canvasView;
    public static final int confirmOverlay = R.id.confirmOverlay;
    public static final int popupHint = R.id.popupHint;

    private ViewIds() {
    }
}
