/*
 * Shows one frame item: a label, a thumbnail in an ImageSourceView, and a clickable content holder
 * that reports selection and clicks. Binding has two stages. bindData(FrameItem) sets the text and
 * either shows a static thumbnail source or hides the image. createAsyncData renders a bitmap for
 * the other thumbnails, which bindData(FrameItem, Bitmap) then shows. The isNoneFrameItem flag is
 * set in the first stage and read in the second, so the second relies on the first having run for
 * the same item.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import frameresources.FrameIds;

@Keep
public class FrameViewHolder extends ItemListAdapter.ItemViewHolder implements View.OnClickListener {
    private boolean isNoneFrameItem = false;

    protected final TextView labelTextView;

    protected final ImageSourceView imageView;

    @NonNull
    public final View contentHolder;

    @Keep
    public FrameViewHolder(@NonNull View view) {
        super(view);
        imageView = view.findViewById(FrameIds.image);
        labelTextView = view.findViewById(FrameIds.label);

        contentHolder = view.findViewById(frameresources.FrameIds.contentHolder);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(Object data) {
        bindData((FrameItem) data);
    }

    @Override
    protected Object createAsyncData(Object data) {
        return createAsyncData((FrameItem) data);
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

    @Override
    protected void bindData(Object itemData, Object context) {
        bindData((FrameItem) itemData, (Bitmap) context);
    }

    protected Bitmap createAsyncData(FrameItem itemData) {
        if (itemData.hasStaticThumbnail()) {
            // static thumbnails are bound directly in bindData
            return null;
        }

        // The requested size is 64 times uiDensity, rounded; with uiDensity 2.75 that gives 176.
        return itemData.getThumbnailBitmap(Math.round(64 * uiDensity));
    }

    protected void bindData(FrameItem itemData) {
        // The item counts as the none entry only if its id equals imgly_frame_none exactly;
        // because equals is called on the literal, a null id gives false instead of throwing.
        isNoneFrameItem = "imgly_frame_none".equals(itemData.getId());

        if (labelTextView != null) {
            labelTextView.setText(itemData.getName());
            // The label is shown only for the none item; INVISIBLE keeps its layout space for
            // other frames.
            labelTextView.setVisibility(isNoneFrameItem ? View.VISIBLE : View.INVISIBLE);
        }

        if (imageView != null) {
            imageView.setContentDescription(itemData.getName());
            if (itemData.hasStaticThumbnail()) {
                imageView.setAlpha(1f);
                imageView.setImageSource(itemData.getThumbnailSource());
            } else {
                // Alpha 0 hides the image until the async bitmap arrives, but the view keeps its
                // size.
                imageView.setAlpha(0f);
            }
        }
    }

    protected void bindData(FrameItem itemData, Bitmap previewImage) {
        super.bindData(itemData, previewImage);
        if (imageView != null) {
            imageView.setAlpha(1f);
            imageView.setImageBitmap(previewImage);
            // The none item hides its image, leaving only the label shown by the first stage.
            imageView.setVisibility(isNoneFrameItem ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
