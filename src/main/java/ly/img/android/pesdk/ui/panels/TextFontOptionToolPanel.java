/*
 * Lets the user choose the font of a text layer from two lists built from the same font list in
 * UiConfigText: a horizontal strip and a vertical list inside an expandable view. Clicks from
 * either list go to selectFont. That method collapses the expandable view and sets the same
 * selection in both adapters. It also stores the font id in UiStateText and, when a text layer is
 * selected, puts the font on that layer's sticker config. On attach both lists start from the
 * selected text layer's current font, and the strip scrolls to it.
 */
package ly.img.android.pesdk.ui.panels;

import textres.Ids;
import textres.Layouts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import commonres.ResourceIds;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;
import ly.img.android.pesdk.utils.AnimatorEndListener;

public class TextFontOptionToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener {

    private static final int layoutResourceId = Layouts.fontOptionPanel;
    private HorizontalListView horizontalList;
    /**
     * Adapter for the horizontal strip; its selection is always set together with the vertical
     * adapter's.
     */
    private ItemListAdapter horizontalAdapter;
    @Nullable
    private ItemListAdapter verticalAdapter;
    private UiConfigText uiConfig;
    private UiStateText uiState;
    private AssetConfig assetConfig;
    private LayerListSettings layerList;
    @Nullable
    private VerticalListView verticalList;
    @Nullable
    private DraggableExpandView expandView;

    @Keep
    public TextFontOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        uiState = stateHandler.getStateModel(UiStateText.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
        layerList = stateHandler.getStateModel(LayerListSettings.class);
    }

    @Override
    protected void onAttached(Context context, @NonNull View view) {
        super.onAttached(context, view);
        horizontalList = view.findViewById(ResourceIds.optionList);
        expandView = view.findViewById(Ids.expandView);
        verticalList = view.findViewById(Ids.fontList);
        // Null when the selected layer is not a text layer, in which case neither list gets a
        // preselection.
        TextLayerSettings layerSettings = getTextLayerSettings();
        FontItem fontItem = null;

        verticalAdapter = new ItemListAdapter();
        horizontalAdapter = new ItemListAdapter();

        horizontalAdapter.setData(uiConfig.getFontList());
        verticalAdapter.setData(uiConfig.getFontList());

        if (layerSettings != null) {
            TextStickerConfig fontConfig = layerSettings.getStickerConfig();

            // The layer's current font is found in the configured list by its id and selected in
            // both adapters.
            fontItem = (FontItem) uiConfig.getFontList().findById(fontConfig.getFont().getId());
            horizontalAdapter.setSelection(fontItem);
            verticalAdapter.setSelection(fontItem);

            // A static field, so every font preview shares this text and it stays set after the
            // panel detaches.
            FontAsset.PREVIEW_TEXT = layerSettings.getStickerConfig().getText();
        }

        horizontalAdapter.setOnItemClickListener(this);
        verticalAdapter.setOnItemClickListener(this);
        // Both lists use the same adapter class; only this flag picks the orientation.
        horizontalAdapter.setUseVerticalLayout(false);
        verticalAdapter.setUseVerticalLayout(true);

        horizontalList.setAdapter(horizontalAdapter);
        verticalList.setAdapter(verticalAdapter);

        if (fontItem != null) {
            // Position of the current font in the shared list, used to scroll the strip to it.
            int currentPos = uiConfig.getFontList().indexOf(fontItem);
            horizontalList.scrollToPosition(currentPos);
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean imageSaved) {
        // The parent's duration is returned unchanged; this panel adds no detach animation of its
        // own.
        int duration = super.onBeforeDetach(view, imageSaved);
        // expandView.collapse() runs before the parent's duration is returned.
        expandView.collapse();

        return duration;
    }

    @Override
    protected void onDetached() {

    }

    private TextLayerSettings getTextLayerSettings() {
        // Returns the selected layer only if it is a plain text layer, otherwise null.
        AbsLayerSettings layerSettings = layerList.getSelectedLayer();
        if (layerSettings instanceof TextLayerSettings) {
            return (TextLayerSettings) layerSettings;
        } else {
            return null;
        }
    }

    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, horizontalList.getHeight())
        );
        animatorSet.addListener(new AnimatorEndListener(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(horizontalList, "alpha", 0, 1),
                ObjectAnimator.ofFloat(verticalList, "alpha", 0, 1),
                ObjectAnimator.ofFloat(horizontalList, "translationY", horizontalList.getHeight(), 0),
                ObjectAnimator.ofFloat(expandView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0)
        );

        animatorSet.addListener(new AnimatorEndListener(horizontalList, verticalList));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    public void onItemClick(DataSourceInterface fontItem) {
        selectFont((FontItem) fontItem);
    }

    /**
     * Selection is mirrored in both lists and in the text UI state even when no text layer is
     * selected. Only then is the layer's font changed and notifyConfigChanged() called on it.
     */
    public void selectFont(FontItem fontItem) {
        expandView.collapse();
        horizontalAdapter.setSelection(fontItem);
        verticalAdapter.setSelection(fontItem);
        horizontalList.scrollToItem(fontItem);
        // TextToolPanel.applyText reads this id when it creates a new text layer, so a pick here
        // also sets the font of later layers.
        uiState.setFontId(fontItem.getFontId());

        TextLayerSettings layerSettings = getTextLayerSettings();
        if (layerSettings != null) {
            // The item resolves its font asset from the configured FontAsset map before it is set
            // on the sticker config.
            layerSettings.getStickerConfig().setFont(fontItem.getData(assetConfig.getConfigMap(FontAsset.class)));
            layerSettings.notifyConfigChanged();
        }
    }

    @Override
    protected int getHistoryLevel() {
        return 2;
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return layoutResourceId;
    }
}
