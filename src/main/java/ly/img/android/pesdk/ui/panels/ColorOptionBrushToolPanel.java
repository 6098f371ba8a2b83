/*
 * Brush color picker: the inherited ColorOptionToolPanel's interface reads and writes the color
 * through BrushSettings and offers the colors listed in UiConfigBrush. getColor falls back to a
 * default when no color is set.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;

public class ColorOptionBrushToolPanel extends ColorOptionToolPanel {
    private BrushSettings brushSettings;
    private UiConfigBrush uiConfig;

    @Keep
    public ColorOptionBrushToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
        uiConfig = stateHandler.getSettingsModel(UiConfigBrush.class);
    }

    @Override
    public int getColor() {
        return brushSettings.getBrushColorOrDefault();
    }

    @Override
    protected int getHistoryLevel() {
        return -1;
    }

    @Override
    public void setColor(int color) {
        // Writes directly to BrushSettings; BrushToolPanel.onMenuChanged then refreshes its
        // swatch.
        brushSettings.setBrushColor(color);
    }

    @Override
    public ArrayList getColorList() {
        return uiConfig.getColorList();
    }
}
