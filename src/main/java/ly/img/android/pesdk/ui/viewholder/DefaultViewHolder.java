/*
 * A generic list row bound in two stages. bindData(item) sets the label, content description and
 * clickability, and it clears the image. createAsyncData builds the thumbnail bitmap, which
 * bindData(item, bitmap) then shows. A click on the content holder dispatches a selection and then
 * an item click, and the selection state is shown on that same holder.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import jp.forkiz.app.R;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;

/**
 * The row of a plain list item: its name in the label, its thumbnail (loaded off the main thread)
 * in the image; a click selects the item and reports it.
 */
@Keep
public class DefaultViewHolder extends ItemListAdapter.ItemViewHolder<AbstractItem, Bitmap> implements View.OnClickListener {

    private final View contentHolder;
    private final TextView label;
    private final ImageView image;

    @Keep
    public DefaultViewHolder(@NonNull View view) {
        super(view);
        View holder = view.findViewById(R.id.contentHolder);
        // A layout without a contentHolder view uses the whole row for clicks and for the selected
        // state.
        contentHolder = holder != null ? holder : view;
        label = view.findViewById(R.id.label);
        image = view.findViewById(R.id.image);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(AbstractItem item) {
        itemView.setContentDescription(item.getName());
        if (label != null) {
            label.setText(item.getName());
        }
        if (image != null) {
            // Clearing the image stops a reused row from showing the previous item's thumbnail
            // until the new bitmap is set.
            image.setImageDrawable(null);
        }
        if (item.getThumbnailSource() != null) {
            item.getThumbnailSource().setContext(getStateHandler().getContext());
        }
        contentHolder.setClickable(item.isClickable());
    }

    @Override
    protected Bitmap createAsyncData(AbstractItem item) {
        // The size limit is 48 density-independent pixels, for example 96 px at a density of 2.
        // With no image view or no thumbnail, null is returned.
        return image != null && item.hasThumbnail() ? item.getThumbnailBitmap(Math.round(48 * uiDensity)) : null;
    }

    @Override
    protected void bindData(AbstractItem item, Bitmap thumbnail) {
        image.setImageBitmap(thumbnail);
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
    }

    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }
}
