package uiresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class UiDrawables {
    public static final int toggleIcon = R.drawable.imgly_icon_toggle;
    public static final int undoIcon = R.drawable.imgly_icon_undo;
    public static final int redoIcon = R.drawable.imgly_icon_redo;
    public static final int editTextOptionIcon = R.drawable.imgly_icon_edit_text;

    private UiDrawables() {
    }
}
