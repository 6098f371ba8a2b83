package app.license;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class DrawableIds {
    public static final int defaultFolderThumbnail = R.drawable.imgly_icon_folder_default;
    public static final int defaultImage = R.drawable.imgly_default_image;
    public static final int fallbackDrawable = R.drawable.imgly_fallback_drawable;
    public static final int overlayNone = R.drawable.imgly_overlay_none;
    public static final int placeholder = R.drawable.imgly_placeholder;
    public static final int transparentIdentity = R.drawable.imgly_transparent_identity;

    private DrawableIds() {
    }
}
