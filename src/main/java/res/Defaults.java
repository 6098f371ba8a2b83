package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Defaults {
    public static final int THUMB = R.drawable.imgly_icon_slider_thumb;

    private Defaults() {
    }
}
