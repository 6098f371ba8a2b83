/*
 * Drives the option panel for the selected text-design layer: a horizontal list of designs and a
 * quick-option list, both taken from UiConfigTextDesign. onAttached binds both adapters, caches
 * the selected text-design layer, marks its current design and copies its inverted flag into any
 * invert items. Two inner listeners handle taps: a design tap swaps the design and seed on the
 * selected layer, and an option tap dispatches by numeric id to invert, close, undo, redo,
 * bring-to-front or delete. The toggle helpers recompute checked states from the history and the
 * layer order, and only LayerListSettings is tracked in history.
 */
package ly.img.android.pesdk.ui.panels;

import textdesign.LayoutIds;

import textdesign.ViewIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import editor.ResourceIds;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimatorEndListener;

public class LegacyTextDesignOptionToolPanel extends AbstractToolPanel {
  private static final int layoutResource = LayoutIds.optionPanel;
  private LayerListSettings layerListSettings;
  private UiConfigTextDesign config;
  private DataSourceIdItemList designItems;
  private AssetConfig assetConfig;
  private HorizontalListView designList;
  private HorizontalListView optionList;
  /**
   * Raw list of OptionItem; it stays null until onAttached finds an option list view, which is why
   * both toggle updaters check it for null first.
   */
  private ArrayList optionItems;
  private ItemListAdapter optionAdapter;
  private ItemListAdapter designAdapter;
  /**
   * Cached selected layer, written only in onAttached and refresh and only when the selection is a
   * text-design layer, so it can still hold an earlier layer; the invert handler and setSelection
   * read this field rather than the live selection.
   */
  private TextDesignLayerSettings layerSettings;
  private UiStateTextDesign designState;

  @Keep
  public LegacyTextDesignOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    config = stateHandler.getStateModel(UiConfigTextDesign.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    designState = stateHandler.getState(UiStateTextDesign.class);

  }

  /**
   * Deletes the layer from the list and saves the end state.
   */
  public void deleteTextLayer() {
    // Reads the live selection, not the cached field, so it deletes whatever is selected now; if
    // nothing is selected or the selection is another layer type, nothing is removed and no end
    // state is saved.
    TextDesignLayerSettings textLayerSettings = getTextLayerSettings();
    if (textLayerSettings != null) {
      layerListSettings.removeLayer(textLayerSettings);
      saveEndState();
    }
  }

  /**
   * Gets the current selected {@link TextDesignLayerSettings} if there is one.
   *
   * @return the current selected TextDesignLayerSettings instance or null
   */
  public TextDesignLayerSettings getTextLayerSettings() {
    AbsLayerSettings layerSettings = layerListSettings.getSelectedLayer();
    // A null selection also yields null here, because instanceof is false for null.
    return layerSettings instanceof TextDesignLayerSettings ? (TextDesignLayerSettings) layerSettings : null;
  }

  protected UiStateMenu getMenuState() {
    return getStateHandler().getState(UiStateMenu.class);
  }

  protected void onDesignChanged() {
    // Only when attached does a design change record an end state and push this tool again by its
    // tool id.
    if (isAttached()) {
      saveEndState();
      showToolPanel();
    }
  }

  protected void updateUndoRedoToggles(HistoryState history) {
    if (optionItems != null) {
      // Every ToggleOption in the list is invalidated, including those whose state did not change.
      for (OptionItem item : (ArrayList<OptionItem>) optionItems) {
        if (item instanceof ToggleOption) {
          ToggleOption option = (ToggleOption) item;
          switch (option.getId()) {
            case 4:
            case 3:
              // Id 4 is checked when history.hasRedo(1) holds and id 3 when history.hasUndo(1)
              // holds; with an undo step but no redo step, id 3 becomes checked and id 4
              // unchecked.
              boolean enable = (option.getId() == 4 && history.hasRedo(1))
                  || (option.getId() == 3 && history.hasUndo(1));
              option.setChecked(enable);
              break;
            default:
              break;
          }
          optionAdapter.invalidateItem(option);
        }
      }
    }
  }

  protected void updateVisibilityToggles() {
    if (optionItems != null) {
      for (OptionItem item : (ArrayList<OptionItem>) optionItems) {
        if (item instanceof ToggleOption) {
          ToggleOption option = (ToggleOption) item;
          switch (option.getId()) {
            case 1:
              // Id 1 is checked while the selected layer is not the top layer, which is exactly
              // when addTextLayer's bringToFront still changes the order.
              boolean enabled = !layerListSettings.isTopLayer(layerListSettings.getSelectedLayer());
              option.setChecked(enabled);
              break;
            default:
              break;
          }
          optionAdapter.invalidateItem(option);
        }
      }
    }
  }


  protected void showToolPanel() {
    // The same tool id string is passed to closeTool in closeToolPanel, so the two must stay in
    // step.
    getMenuState().pushToolById("imgly_tool_text_design");
  }

  void onToolChanged(UiStateMenu uiStateMenu) {
    // The comparison uses getClass, so a subclass matches only panel data registered for its own
    // class.
    if (uiStateMenu.getCurrentPanelData().getPanelClass() == getClass()) {
      saveLocalState();
    }
  }

  public void onInvertOptionClick(TextDesignInvertOption item) {
    // The flag is flipped on the cached layer and then copied onto the item so the option shows
    // the layer's new state; this needs onAttached to have found a text-design layer.
    layerSettings.setInverted(!layerSettings.isInverted());
    item.setInverted(layerSettings.isInverted());
    optionAdapter.invalidateItem(item);
  }

  public class OptionClickListener implements ItemListAdapter.ItemClickListener {
    @Override
    public void onItemClick(DataSourceInterface item) {
      onOptionClick((OptionItem) item);
    }

    public void onOptionClick(OptionItem item) {
      // Ids not listed are ignored; id 0 is cast to TextDesignInvertOption, so only that item type
      // may carry id 0.
      switch (item.getId()) {
        /**
         * Toggles
         */
        case 0:
          onInvertOptionClick((TextDesignInvertOption) item);
          break;
        /**
         * Click only items
         */
        case 5:
          closeToolPanel();
          break;
        case 3:
          undoLocalState();
          break;
        case 4:
          redoLocalState();
          break;
        case 1:
          addTextLayer();
          break;
        case 2:
          deleteTextLayer();
          break;
      }
    }
  }

  public void closeToolPanel() {
    getMenuState().closeTool("imgly_tool_text_design");
  }

  public void addTextLayer() {
    // Does not create a layer: it moves the selected text-design layer to the front and saves
    // local state, doing nothing without such a selection.
    TextDesignLayerSettings textLayerSettings = getTextLayerSettings();
    if (textLayerSettings != null) {
      layerListSettings.bringToFront(textLayerSettings);
      saveLocalState();
    }
  }

  // Shows the option list only while this panel is the current one
  public void updateOptionListVisibility(UiStateMenu uiStateMenu) {
    if (optionList != null) {
      optionList.setVisibility(uiStateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet set = new AnimatorSet();
    // The panel view fades out and slides down by the design list's height, not its own, over 300
    // ms.
    set.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1, 0),
        ObjectAnimator.ofFloat(view, "translationY", 0, designList.getHeight())
    );
    set.addListener(new AnimatorEndListener(view));
    set.setDuration(300);
    return set;
  }

  protected ArrayList createQuickOptionList() {
    return config.getQuickOptionList();
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet set = new AnimatorSet();
    // The two lists are animated instead of the passed view, each starting offset by its own
    // height and fading in together.
    ObjectAnimator designAlpha = ObjectAnimator.ofFloat(designList, "alpha", 0, 1);
    ObjectAnimator optionAlpha = ObjectAnimator.ofFloat(optionList, "alpha", 0, 1);
    ObjectAnimator designTranslationY = ObjectAnimator.ofFloat(designList, "translationY",
        designList.getHeight(), 0);
    ObjectAnimator optionTranslationY = ObjectAnimator.ofFloat(optionList, "translationY",
        optionList.getHeight(), 0);
    set.playTogether(designAlpha, optionAlpha, designTranslationY, optionTranslationY);
    set.addListener(new AnimatorEndListener(designList, optionList));
    set.setDuration(300);
    return set;
  }


  @Override
  protected Class[] getHistorySettings() {
    // Undo and redo therefore cover only changes to the layer list.
    return new Class[]{LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    // The design list, adapter and list view must all be assigned before setSelection runs, since
    // it looks the item up in designItems, selects it in designAdapter and scrolls designList.
    designItems = config.getTextDesignList();
    designList = view.findViewById(ResourceIds.designList);
    optionList = view.findViewById(ViewIds.optionList);
    designAdapter = new ItemListAdapter();
    designAdapter.setData(designItems);
    designAdapter.setOnItemClickListener(new TextDesignClickListener());

    AbsLayerSettings sprite = layerListSettings.getSelectedLayer();

    if (sprite instanceof TextDesignLayerSettings) {
      layerSettings = (TextDesignLayerSettings) sprite;
    }

    setSelection();

    if (optionList != null) {
      optionItems = createQuickOptionList();
      optionAdapter = new ItemListAdapter();
      optionAdapter.setData(optionItems);
      optionAdapter.setOnItemClickListener(new OptionClickListener());
      optionList.setAdapter(optionAdapter);

      // Each invert item starts with the cached layer's inverted flag; this needs a text-design
      // layer to have been selected.
      for (OptionItem item : (ArrayList<OptionItem>) optionItems) {
        if (item instanceof TextDesignInvertOption) {
          TextDesignInvertOption textDesignInvertOption = (TextDesignInvertOption) item;
          textDesignInvertOption.setInverted(layerSettings.isInverted());
        }
      }
    }

    if (designList != null) {
      designList.setAdapter(designAdapter);
    }
  }

  @Override
  protected int onBeforeDetach(View view, boolean apply) {
    AbsLayerSettings layerSettings = getTextLayerSettings();
    if (layerSettings != null) {
      // The selected text-design layer is deactivated before the base class detaches the view.
      layerSettings.setActivated(false);
    }
    return super.onBeforeDetach(view, apply);
  }

  @Override
  public void refresh() {
    // The cache and the highlighted design change only when the selection is a text-design layer;
    // otherwise both stay as they were.
    if (layerListSettings.getSelectedLayer() instanceof TextDesignLayerSettings) {
      layerSettings = (TextDesignLayerSettings) layerListSettings.getSelectedLayer();
      setSelection();
    }
  }

  protected void setSelection() {
    if (layerSettings != null) {
      // The list item is found by the design's id with its version removed, and the adapter
      // selection and scroll both use that item.
      String textDesignId = layerSettings.getTextDesign().getIdWithoutVersion();
      TextDesignItem select = (TextDesignItem) designItems.findById(textDesignId);
      designAdapter.setSelection(select);
      designList.scrollToItem(select);
    }
  }

  public class TextDesignClickListener implements ItemListAdapter.ItemClickListener {
    @Override
    public void onItemClick(DataSourceInterface item) {
      onTextDesignClick((TextDesignItem) item);
    }

    public void onTextDesignClick(TextDesignItem item) {
      // Acts on the live selection, and the design is resolved through AssetConfig's TextDesign
      // map; if either is null the tap is ignored.
      TextDesignLayerSettings layerSettings = getTextLayerSettings();
      TextDesign textDesign = item.getAssetFrom(assetConfig.getConfigMap(TextDesign.class));

      if (layerSettings != null && textDesign != null) {
        // Storing the id in UiStateTextDesign lets the text panel's commitText create later layers
        // with this design.
        designState.setDesignIdentifier(textDesign.getId());
        layerSettings.setTextDesign(textDesign);
        // A fresh nanoTime seed is set on every tap, even when the same design is tapped again.
        layerSettings.setSeed(System.nanoTime());
        saveLocalState();
      }
    }
  }

  @Override
  protected void onDetached() {
  }
}
