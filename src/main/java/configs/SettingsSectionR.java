/*
 * Passes two frame panels and their titles to UiState once, at class initialisation, and adds
 * FrameAsset.NONE to AssetConfig on each apply call.
 */
package configs;

import frame.FrameStrings;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

/**
 * Registers the frame tool, its frame choice, and the asset of its "no frame" entry.
 */
abstract class SettingsSectionR {
    static void apply(SettingsHolderInterface settings) {
        settings.getSettingsModel(AssetConfig.class).addAssets(FrameAsset.NONE);
    }

    static {
        // imgly_tool_frame is paired with FrameOptionToolPanel and imgly_tool_frame_replacement
        // with FrameToolPanel; both show the same FrameStrings.toolName title, and each title's id
        // must match its panel's.
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_frame", FrameOptionToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_frame", FrameStrings.toolName));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_frame_replacement", FrameToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_frame_replacement", FrameStrings.toolName));
    }
}
