package stickerresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutIds {
    public static final int stickerOptionPanel = R.layout.imgly_panel_tool_sticker_options;

    private LayoutIds() {
    }
}
