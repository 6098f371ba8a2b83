package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

/**
 * Registers the panel that sets when a sticker or text shows in a video.
 */
abstract class SettingsSectionV {
    /**
     * Does nothing itself; calling it from AssetRegistry.apply initializes this class, so the
     * static block below runs.
     */
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData(SpriteDurationToolPanel.TOOL_ID, SpriteDurationToolPanel.class));
    }
}
