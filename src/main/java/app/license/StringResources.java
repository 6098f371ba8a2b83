package app.license;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class StringResources {
    public static final int errorNoVideoPicker = R.string.pesdk_videoLibrary_text_noPicker;
    public static final int errorNotAVideo = R.string.pesdk_videoLibrary_text_notAVideo;
    public static final int pesdk_video_library_not_found_message = R.string.pesdk_video_library_not_found_message;
    public static final int pesdk_video_error_unsupported_media_message = R.string.pesdk_video_error_unsupported_media_message;
    public static final int unsupported_image = R.string.unsupported_image;

    private StringResources() {
    }
}
