package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * Registers the main menu, the panel the editor opens first.
 */
abstract class SettingsSectionG {
    /**
     * Does nothing itself; calling it from AssetRegistry.apply initializes this class, so the
     * static block below runs.
     */
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_mainmenu", MenuToolPanel.class));
    }
}
