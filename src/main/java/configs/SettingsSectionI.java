/*
 * Ties "imgly_tool_filter" to its panel and title once per class load, and adds the "no filter"
 * asset each time apply runs.
 */
package configs;

import filter.StringRes;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;

/**
 * Registers the filter tool and the asset of its "no filter" entry.
 */
abstract class SettingsSectionI {
    static void apply(SettingsHolderInterface settings) {
        // This runs per settings holder, so every holder passed to apply gets FilterAsset.NONE in
        // its own AssetConfig.
        settings.getSettingsModel(AssetConfig.class).addAssets(FilterAsset.NONE);
    }

    static {
        // Panel and title are registered under the same id string, so a change to one id must be
        // made to both.
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_filter", FilterToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_filter", StringRes.toolName));
    }
}
