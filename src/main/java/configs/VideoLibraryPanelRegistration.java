/*
 * Registers the video library tool panel and its title from VideoLibraryTitles under
 * imgly_tool_video_library in a static initializer rather than in apply.
 */
package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;
import videolibrary.VideoLibraryTitles;

abstract class VideoLibraryPanelRegistration {
    /**
     * Has no body; calling it still initializes the class, so the static block runs at most once
     * per class loader.
     */
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_video_library", VideoLibraryToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_video_library", VideoLibraryTitles.title));
    }
}
