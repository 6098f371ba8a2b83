package uiresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Icons {
    public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
    public static final int imgly_icon_undo = R.drawable.imgly_icon_undo;
    public static final int imgly_icon_redo = R.drawable.imgly_icon_redo;
    public static final int imgly_icon_confirm = R.drawable.imgly_icon_confirm;

    private Icons() {
    }
}
