package videolibrary;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class VideoLibraryTitles {
    public static final int title = R.string.pesdk_videoLibrary_title_name;

    private VideoLibraryTitles() {
    }
}
