/*
 * Registers the trim tool panel and its title under imgly_tool_trim in a static initializer. The
 * work happens when the class is initialized, either by ClassInitializer.initAll or by the first
 * apply call.
 */
package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import trim.DurationStrings;

abstract class TrimPanelRegistration {
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_trim", VideoTrimToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_trim", DurationStrings.trimTitle));
    }
}
