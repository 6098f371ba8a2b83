/*
 * Shows one color item as a label and a swatch. The swatch is tinted through a hardware-layer
 * paint whose color matrix scales each channel by the item's color. A click on the content holder
 * dispatches the selection and then the click. Selection also shows or hides the option icon. The
 * label, swatch and icon are null-checked, so a layout may leave them out; the content holder must
 * exist, because the constructor sets its click listener.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import coreresources.ResourceIds;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

@Keep
public class SmallColorViewHolder extends ItemListAdapter.ItemViewHolder implements View.OnClickListener {

    private final TextView textView;
    private final View colorView;
    public final View contentHolder;
    private final View itemOptionIcon;


    private final Paint paint = new Paint();
    /**
     * A row-major 4×5 color matrix that starts as identity; bindData overwrites only entries 0, 6,
     * 12 and 18, which scale red, green, blue and alpha, and the other entries stay as they are.
     */
    private final float[] colorMatrixValues = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0
    };

    @Keep
    public SmallColorViewHolder(@NonNull View view) {
        super(view);
        textView = view.findViewById(ResourceIds.label);
        colorView = view.findViewById(ResourceIds.color);
        contentHolder = view.findViewById(ResourceIds.contentHolder);
        itemOptionIcon = view.findViewById(ResourceIds.optionIcon);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(Object data) {
        bindData((ColorItem) data);
    }

    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        if (itemOptionIcon != null) {
            // GONE takes the icon out of the layout while the item is not selected.
            itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        contentHolder.setSelected(isSelected);
    }

    protected void bindData(ColorItem itemData) {
        itemView.setContentDescription(itemData.getName());

        if (textView != null) {
            textView.setText(itemData.getName());
        }

        if (colorView != null) {
            int colorLong = itemData.getColorAsset().getColor();
            int red = Color.red(colorLong);
            int green = Color.green(colorLong);
            int blue = Color.blue(colorLong);
            int alpha = Color.alpha(colorLong);

            // For a color with red 128, green 64, blue 255 and alpha 255, the diagonal becomes
            // about 0.502, 0.251, 1 and 1, so a white swatch pixel is drawn in that color.
            colorMatrixValues[0] = red / 255f;
            colorMatrixValues[6] = green / 255f;
            colorMatrixValues[12] = blue / 255f;
            colorMatrixValues[18] = alpha / 255f;

            // A new filter is built on every bind because ColorMatrixColorFilter copies the array,
            // so later edits to colorMatrixValues don't reach a filter that already exists.
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixValues));
            // The paint's filter applies only when the layer is composited, so this hardware layer
            // is what tints the swatch.
            colorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

}
