/*
 * Ties the id "imgly_tool_transform" to its panel class and to its title string; both entries are
 * keyed by the same id.
 */
package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import transform.TransformStrings;

/**
 * Registers the transform tool (crop ratios, straighten, flip, rotate).
 */
abstract class SettingsSectionH {
    /**
     * Does nothing with the settings; the registration below runs once, when the class is first
     * initialized, whatever holder is passed here.
     */
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_transform", TransformToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_transform", TransformStrings.toolName));
    }
}
