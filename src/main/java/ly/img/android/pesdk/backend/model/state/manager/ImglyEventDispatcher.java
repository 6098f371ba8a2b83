/*
 * Prepares each new SettingsList: all class initializers run first, then the asset registry is
 * applied to that list.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import configs.AssetRegistry;
import configs.ClassInitializer;

/**
 * Called for every new {@link SettingsList}.
 */
public final class ImglyEventDispatcher {
    private ImglyEventDispatcher() {
    }

    public static void register(SettingsList settingsList) {
        ClassInitializer.initAll();
        AssetRegistry.apply(settingsList);
    }
}
