/*
 * Registers four panel ids for the sticker tool; the library and option panels each get a panel
 * and a title entry, while the ink and tint colour panels get a panel entry only.
 */
package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import sticker.StickerStrings;

/**
 * Registers the sticker tool: the sticker library, the options of a selected sticker and its ink and
 * tint colours.
 */
abstract class SettingsSectionL {
    /**
     * Empty; the registrations below run once, when the class is initialized.
     */
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_sticker_selection", StickerToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_sticker_selection", StickerStrings.toolName));
        // The options panel reuses the sticker tool's title string, so both panels carry the same
        // name.
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_sticker_options", StickerOptionToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_sticker_options", StickerStrings.toolName));
        // The two colour panels are registered without any TitleData entry.
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_sticker_ink_color", ColorOptionStickerInkToolPanel.class));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_sticker_tint_color", ColorOptionStickerTintToolPanel.class));
    }
}
