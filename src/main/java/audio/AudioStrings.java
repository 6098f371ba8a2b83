package audio;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class AudioStrings {
    public static final int toolName = R.string.pesdk_audio_title_name;

    private AudioStrings() {
    }
}
