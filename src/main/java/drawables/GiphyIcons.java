package drawables;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class GiphyIcons {
    public static final int thumbnailLight = R.drawable.imgly_icon_giphy_light;
    public static final int thumbnailDark = R.drawable.imgly_icon_giphy_dark;

    private GiphyIcons() {
    }
}
