/*
 * Shows one text-design color choice: a view whose background is the item's color and a label with
 * its name, inside a content holder that reports the click and then the selection. The color and
 * label views come from different resource groups and are used without null checks, so the layout
 * must contain both.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import coreresources.ResourceIds;
import textdesignresources.TextDesignIds;

@Keep
public class TextDesignColorViewHolder extends ItemListAdapter.ItemViewHolder implements View.OnClickListener {

    @NonNull
    private final TextView labelView;
    @NonNull
    private final View colorView;

    private final View contentHolder;

    private AssetConfig assetConfig;

    @Keep
    public TextDesignColorViewHolder(@NonNull View view) {
        super(view);
        colorView = view.findViewById(TextDesignIds.color);
        labelView = view.findViewById(ResourceIds.label);

        contentHolder = view.findViewById(TextDesignIds.contentHolder);
        contentHolder.setOnClickListener(this);

        assetConfig = getStateHandler().getStateModel(AssetConfig.class);
    }

    @Override
    protected void bindData(Object data) {
        bindData((ColorItem) data);
    }

    @Override
    public void onClick(View view) {
        dispatchOnItemClick();
        dispatchSelection();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    protected void bindData(ColorItem itemData) {
        // The color is set as the background directly rather than through a matrix filter, so an
        // alpha below 255 makes the swatch see-through.
        colorView.setBackgroundColor(itemData.getColorAsset().getColor());
        labelView.setText(itemData.getName());
    }
}
