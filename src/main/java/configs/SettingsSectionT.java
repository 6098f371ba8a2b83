/*
 * Pairs the audio overlay options and audio gallery ids with their panels and titles in UiState;
 * apply does nothing itself, and its first call triggers the static block, which runs only once.
 */
package configs;

import audio.AudioStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;

/**
 * Registers the audio overlay tool and its track gallery.
 */
abstract class SettingsSectionT {
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel.class));
        // Both tool ids take AudioStrings.toolName as their title.
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_audio_overlay_options", AudioStrings.toolName));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_audio_gallery", AudioGalleryToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_audio_gallery", AudioStrings.toolName));
    }
}
