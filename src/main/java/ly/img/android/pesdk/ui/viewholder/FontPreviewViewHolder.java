package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem;
import fontresources.FontPreviewIds;

@Keep
public class FontPreviewViewHolder extends ItemListAdapter.ItemViewHolder implements View.OnClickListener {

    @NonNull
    private final TextView textView;
    @NonNull
    private final TextView labelView;
    private final View contentHolder;
    private AssetConfig assetConfig;

    @Keep
    public FontPreviewViewHolder(@NonNull View view) {
        super(view);
        textView = view.findViewById(FontPreviewIds.previewText);
        labelView = view.findViewById(FontPreviewIds.label);

        contentHolder = view.findViewById(FontPreviewIds.contentHolder);
        contentHolder.setOnClickListener(this);

        assetConfig = getStateHandler().getStateModel(AssetConfig.class);
    }

    @Override
    protected void bindData(Object itemData) {
        bindData((FontPreviewItem) itemData);
    }

    @Override
    protected Object createAsyncData(Object itemData) {
        return createAsyncData((FontPreviewItem) itemData);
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

    @Override
    protected void bindData(Object itemData, Object context) {
        bindData((FontPreviewItem) itemData, (Typeface) context);
    }

    /**
     * Initialize your asynchronous data and return it.
     *
     * @param itemData the item whose font typeface is loaded
     * @return your data that has to be bound
     * @see ly.img.android.pesdk.ui.adapter.ItemListAdapter.ItemViewHolder#createAsyncData
     */
    protected Typeface createAsyncData(FontPreviewItem itemData) {
        FontAsset asset = itemData.getData(assetConfig.getConfigMap(FontAsset.class));
        return asset.getTypeface();
    }

    /**
     * Binds the preview text and the label; an already loaded typeface is applied directly.
     *
     * @param itemData the item to bind
     * @see ly.img.android.pesdk.ui.adapter.ItemListAdapter.ItemViewHolder#bindData
     */
    protected void bindData(FontPreviewItem itemData) {
        FontAsset asset = itemData.getData(assetConfig.getConfigMap(FontAsset.class));

        if (asset.isTypefaceLoaded()) {
            textView.setTypeface(asset.getTypeface());
        }

        textView.setText(FontAsset.PREVIEW_TEXT);
        labelView.setText(itemData.getName());
    }

    /**
     * Binds the typeface that was loaded asynchronously.
     *
     * @param itemData     the item to bind
     * @param previewImage your data that has been created in the {@link #createAsyncData(Object)} method
     * @see ly.img.android.pesdk.ui.adapter.ItemListAdapter.ItemViewHolder#bindData
     */
    protected void bindData(FontPreviewItem itemData, Typeface previewImage) {
        super.bindData(itemData, previewImage);
        textView.setTypeface(previewImage);
    }

}
