/*
 * Registers four panel ids for the text design tool; the input and option panels also get
 * TextDesignStrings.toolName as their title, while the layout and colour panels get no title
 * entry.
 */
package configs;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignColorToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel;
import textdesign.TextDesignStrings;

/**
 * Registers the text design tool: text input, the options of a selected design, its layout and
 * its colour.
 */
abstract class SettingsSectionO {
    /**
     * Empty; all the work happens once, in the static initializer.
     */
    static void apply(SettingsHolderInterface settings) {
    }

    static {
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_text_design", TextDesignToolPanel.class));
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_text_design", TextDesignStrings.toolName));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_text_design_options", TextDesignOptionToolPanel.class));
        // The options panel shares the tool's title string with the input panel.
        UiState.getConfigMapForTitle(new TitleData("imgly_tool_text_design_options", TextDesignStrings.toolName));
        UiState.getConfigMapForPanel(new PanelData("imgly_tool_text_design_layout", TextDesignLayoutToolPanel.class));
        // The colour panel's id is read from TextDesignColorToolPanel.TOOL_ID, so the registered
        // id follows that constant.
        UiState.getConfigMapForPanel(new PanelData(TextDesignColorToolPanel.TOOL_ID, TextDesignColorToolPanel.class));
    }
}
