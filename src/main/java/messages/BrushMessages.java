package messages;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class BrushMessages {
    public static final int unsupportedBrushMessage = R.string.pesdk_brush_text_unsupported;

    private BrushMessages() {
    }
}
