/*
 * Tints text design thumbnails to the app theme. The constructor reads one color attribute from
 * the UiConfigTheme style and builds a single greyscale-then-tint filter into a paint. Each bind
 * sets the thumbnail source and applies that paint through a hardware layer. A click on the
 * content holder dispatches the selection and then the click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import coreresources.ThemeAttrs;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import textdesignresources.TextDesignIds;

/**
 * View holder that shows the thumbnail of a text design, tinted with the theme color.
 */
@Keep
public class TextDesignViewHolder extends ItemListAdapter.ItemViewHolder implements View.OnClickListener {

    @NonNull
    public final View contentHolder;
    protected final ImageSourceView imageView;
    /**
     * Each holder has one paint, reused for every item it binds, because the tint depends only on
     * the theme.
     */
    private Paint paint = new Paint();

    /**
     * Looks up the views and builds a paint that converts the thumbnail to greyscale
     * and tints it with the color attribute of the current theme.
     *
     * @param view Android view that holds the text design item layout.
     */
    @Keep
    public TextDesignViewHolder(@NonNull View view) {
        super(view);
        imageView = view.findViewById(TextDesignIds.image);

        contentHolder = view.findViewById(TextDesignIds.contentHolder);
        contentHolder.setOnClickListener(this);
        int theme = getStateHandler().<UiConfigTheme>getStateModel(UiConfigTheme.class).getTheme();
        // Only one attribute is requested, so that attribute is at index 0 of the array.
        TypedArray tintAttribute = itemView.getContext().obtainStyledAttributes(theme, new int[]{ThemeAttrs.colorAttr});
        // If the theme does not define the attribute, white is used, and white leaves the
        // greyscale unchanged because every channel is scaled by 1.
        int tintColor = tintAttribute.getColor(0, Color.WHITE);
        // The TypedArray must be recycled after getColor, because it is no longer valid once
        // recycled.
        tintAttribute.recycle();
        ColorMatrix colorMatrix = new ColorMatrix();
        ColorMatrix colorFilterGreyScaleStep = new ColorMatrix();
        ColorMatrix colorFilterPaintStep = new ColorMatrix();


        // Saturation 0 maps each pixel to its luminance, so red, green and blue become equal.
        colorFilterGreyScaleStep.setSaturation(0f);
        // The diagonal scales each channel by the tint's component; with a tint of red 255, green
        // 128, blue 0, a grey of 200 becomes about 200, 100, 0.
        colorFilterPaintStep.set(new float[]{
                Color.red(tintColor) / 255f, 0, 0, 0, 0,
                0, Color.green(tintColor) / 255f, 0, 0, 0,
                0, 0, Color.blue(tintColor) / 255f, 0, 0,
                0, 0, 0, Color.alpha(tintColor) / 255f, 0,
        });
        // postConcat applies the tint after the greyscale step, so the tint colors the grey
        // instead of being removed by it.
        colorFilterGreyScaleStep.postConcat(colorFilterPaintStep);
        colorFilterGreyScaleStep.postConcat(colorMatrix);


        paint.setAntiAlias(true);
        // Bitmap filtering smooths thumbnails that are drawn at a different size.
        paint.setFilterBitmap(true);
        paint.setColorFilter(new ColorMatrixColorFilter(colorFilterGreyScaleStep));
    }

    @Override
    protected void bindData(Object data) {
        bindData((TextDesignItem) data);
    }


    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    protected void bindData(TextDesignItem itemData) {
        ImageSource src = itemData.getThumbnailSource();

        if (imageView != null) {
            imageView.setImageSource(src);
            // The paint's filter is drawn only through the layer, so the hardware layer with the
            // shared paint is what tints the thumbnail.
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}
