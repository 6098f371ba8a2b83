package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Strings {
    public static final int sliderValueZero = R.string.pesdk_audio_text_volumeZero;
    public static final int sliderValueNegative = R.string.pesdk_audio_text_volumeNegative;
    public static final int sliderValuePositive = R.string.pesdk_audio_text_volumePositive;
    public static final int titleWithArtist = R.string.pesdk_audio_text_titleWithArtist;
    public static final int timeFormat = R.string.pesdk_audio_text_time;
    public static final int PROGRESS_PERCENT = R.string.pesdk_common_text_progress;
    public static final int EXPORTING = R.string.pesdk_common_text_exporting;
    public static final int LOADING = R.string.pesdk_common_text_loading;

    private Strings() {
    }
}
