/*
 * Pairs the brush tool ids with their panels in UiState; apply is empty, so all the work is done
 * by the static block when the first apply call initialises the class.
 */
package configs;

import brush.BrushStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;

/**
 * Registers the brush tool and its colour choice.
 */
abstract class SettingsSectionS {
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_brush", BrushToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_brush", BrushStrings.toolName));
        // The colour panel gets a panel entry but no title entry.
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_brush_color", ColorOptionBrushToolPanel.class));
    }
}
