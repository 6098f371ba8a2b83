/*
 * Registers five panel ids for the text tool; the input and option panels also get the text tool's
 * title, while the font, foreground and background colour panels get panel entries only.
 */
package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;
import text.TextStrings;

/**
 * Registers the text tool: text input, the options of a selected text, its font and its colours.
 */
abstract class SettingsSectionN {
    /**
     * Empty; the registrations run once, in the static block, when the class is initialized.
     */
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_text", TextToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_text", TextStrings.toolName));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_text_options", TextOptionToolPanel.class));
        // The options panel reuses TextStrings.toolName, so it carries the same title as the input
        // panel.
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_text_options", TextStrings.toolName));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_text_font", TextFontOptionToolPanel.class));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_text_foreground_color", ColorOptionTextForegroundToolPanel.class));
        // This id is read from the panel class's own TOOL_ID constant, so changing that constant
        // changes the registered id.
        UiState.getConfigMapForPanel(new PanelData(ColorOptionTextBackgroundToolPanel.TOOL_ID, ColorOptionTextBackgroundToolPanel.class));
    }
}
