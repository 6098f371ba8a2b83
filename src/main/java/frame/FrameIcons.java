package frame;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FrameIcons {
    public static final int widthOption = R.drawable.imgly_icon_option_frame_width;
    public static final int opacityOption = R.drawable.imgly_icon_option_frame_opacity;
    public static final int replaceOption = R.drawable.imgly_icon_option_frame_replace;
    public static final int none = R.drawable.imgly_icon_frame_none;

    private FrameIcons() {
    }
}
