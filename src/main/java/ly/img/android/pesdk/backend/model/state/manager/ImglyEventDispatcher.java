package ly.img.android.pesdk.backend.model.state.manager;

/**
 * Called for every new {@link SettingsList}.
 */
public final class ImglyEventDispatcher {
    private ImglyEventDispatcher() {
    }

    public static void register(SettingsList settingsList) {
    }
}
