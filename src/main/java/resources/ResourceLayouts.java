package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceLayouts {
    public static final int editor = R.layout.imgly_activity_editor;

    private ResourceLayouts() {
    }
}
