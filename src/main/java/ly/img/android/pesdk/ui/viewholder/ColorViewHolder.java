/*
 * A colour row that keeps the bound ColorItem so that later calls can update it. When the item is
 * a ColorPipetteItem and a state handler is present, onColorValueChanged copies the pipette's
 * smoothed colour into the item and rebinds it. onPositionChanged copies the pointer position into
 * the item. For any other item, or with no state handler, both calls do nothing.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;

/**
 * The row of a {@link ColorItem}; on a pipette row the swatch follows the colour under the
 * pipette while it moves.
 */
@Keep
public class ColorViewHolder extends SmallColorViewHolder {

    private ColorItem item;

    @Keep
    public ColorViewHolder(@NonNull View view) {
        super(view);
    }

    @Override
    protected void bindData(ColorItem itemData) {
        // The item is stored before the parent binds it, so the pipette callbacks act on the row's
        // current item.
        item = itemData;
        super.bindData(itemData);
    }

    public void onColorValueChanged() {
        ColorPipetteState pipetteState = pipetteState();
        if (pipetteState != null) {
            ((ColorPipetteItem) item).setPickerColor(pipetteState.getSmoothColor());
            super.bindData(item);
        }
    }

    public void onPositionChanged() {
        ColorPipetteState pipetteState = pipetteState();
        if (pipetteState != null) {
            ColorPipetteItem pipetteItem = (ColorPipetteItem) item;
            // The pointer position is stored on the item without a rebind, unlike the colour in
            // onColorValueChanged.
            pipetteItem.setSampleX(pipetteState.getPointerX());
            pipetteItem.setSampleY(pipetteState.getPointerY());
        }
    }

    /** The pipette state when this row shows the pipette, else null. */
    private ColorPipetteState pipetteState() {
        StateHandler stateHandler = getStateHandler();
        return item instanceof ColorPipetteItem && stateHandler != null
                ? stateHandler.getStateModel(ColorPipetteState.class) : null;
    }
}
