package panelresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutIds {
    public static final int sprite_duration_panel = R.layout.sprite_duration_panel;

    private LayoutIds() {
    }
}
