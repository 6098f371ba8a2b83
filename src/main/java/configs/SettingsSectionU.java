/*
 * Pairs the video composition and composition trim ids with their panels and titles in UiState;
 * apply has an empty body, so the entries are passed on only by the static block, once, when the
 * class is initialised.
 */
package configs;

import composition.CompositionStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;

/**
 * Registers the video composition tool and the trim of one of its parts.
 */
abstract class SettingsSectionU {
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_composition", VideoCompositionToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_composition", CompositionStrings.toolName));
        // The trim panel reuses CompositionStrings.toolName rather than a title of its own.
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_composition_trim", VideoCompositionTrimToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_composition_trim", CompositionStrings.toolName));
    }
}
