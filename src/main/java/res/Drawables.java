package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Drawables {
    public static final int waveformLeft = R.drawable.imgly_icon_waveform_handle_left;
    public static final int waveformRight = R.drawable.imgly_icon_waveform_handle_right;

    private Drawables() {
    }
}
