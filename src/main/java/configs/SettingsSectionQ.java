/*
 * Passes the overlay tool's panel and title to UiState once, when the class is initialised, and
 * adds OverlayAsset.NONE to AssetConfig each time apply runs.
 */
package configs;

import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import overlay.OverlayStrings;

/**
 * Registers the overlay tool and the asset of its "no overlay" entry.
 */
abstract class SettingsSectionQ {
    static void apply(SettingsHolderInterface settings) {
        settings.getSettingsModel(AssetConfig.class).addAssets(OverlayAsset.NONE);
    }

    static {
        // Runs once, when the first apply call initialises the class and before that call's body;
        // both entries use the id imgly_tool_overlay, which must match between them.
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_overlay", OverlayToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_overlay", OverlayStrings.toolName));
    }
}
