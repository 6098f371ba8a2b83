package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class StringResources {
    public static final int waitText = R.string.imgly_smart_sticker_wait;

    private StringResources() {
    }
}
