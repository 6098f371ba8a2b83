/*
 * Items act by numeric id: onOptionClick pushes the colour, layout or text tool, and
 * onQuickOptionClick edits the selected TextDesignLayerSettings in LayerListSettings and records a
 * history step. updateOptions, updateHistory and refreshLayerList copy layer and history state
 * onto the item objects and invalidate those items in their adapters. Each of them returns early
 * while the item lists are still null before onAttached. The touch and double-tap hooks save the
 * current edits as a local or end state, and onBeforeDetach deactivates the selected layer before
 * the base detach runs.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.TextDesignColorOptionItem;
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimatorEndListener;

/**
 * Options of the selected text design layer ("imgly_tool_text_design_options"): the option list of
 * {@link UiConfigTextDesign#getOptionList()} (6 colour, 7 layout, 8 edit the text) and its quick
 * options (0 invert, 1 to front, 2 delete, 3 undo, 4 redo, 5 add a text design). Its events come
 * through {@link TextDesignOptionCalls}.
 */
public class TextDesignOptionToolPanel extends AbstractToolPanel {
    private static final int LAYOUT = R.layout.imgly_panel_tool_text_options;

    private final LayerListSettings layerListSettings;
    private final UiConfigTextDesign config;
    private HorizontalListView optionListView;
    private HorizontalListView quickOptionListView;
    private ItemListAdapter optionAdapter;
    private ItemListAdapter quickOptionAdapter;
    /**
     * Null until onAttached; the update methods test these before touching the adapters.
     */
    private ArrayList<OptionItem> optionItems;
    private ArrayList<OptionItem> quickOptionItems;

    @Keep
    public TextDesignOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
        config = stateHandler.getStateModel(UiConfigTextDesign.class);
    }

    /** The selected text design layer, or null. */
    public TextDesignLayerSettings getTextLayerSettings() {
        AbsLayerSettings layerSettings = layerListSettings.getSelectedLayer();
        // Any other selected layer type, or no selection, yields null, which quick options 0 to 2
        // check before acting.
        return layerSettings instanceof TextDesignLayerSettings ? (TextDesignLayerSettings) layerSettings : null;
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    protected UiStateMenu getMenuState() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        optionListView = view.findViewById(R.id.optionList);
        quickOptionListView = view.findViewById(R.id.quickOptionList);

        optionItems = config.getOptionList();
        optionAdapter = new ItemListAdapter();
        optionAdapter.setData(optionItems);
        optionAdapter.setOnItemClickListener(item -> onOptionClick((OptionItem) item));
        optionListView.setAdapter(optionAdapter);

        quickOptionItems = config.getQuickOptionList();
        quickOptionAdapter = new ItemListAdapter();
        quickOptionAdapter.setData(quickOptionItems);
        quickOptionAdapter.setOnItemClickListener(item -> onQuickOptionClick((OptionItem) item));
        quickOptionListView.setAdapter(quickOptionAdapter);

        // Both refreshes run after the adapters exist, since they invalidate items through them.
        updateOptions();
        refreshLayerList();
    }

    @Override
    public void refresh() {
        // Re-reads the colour and inversion only; the history and to-front toggles change through
        // their own calls.
        updateOptions();
    }

    /** Acts on an item of the option list. */
    public void onOptionClick(OptionItem item) {
        // Ids other than 6, 7 and 8 fall through and do nothing.
        switch (item.getId()) {
            case 6:
                getMenuState().pushToolById(TextDesignColorToolPanel.TOOL_ID);
                break;
            case 7:
                getMenuState().pushToolById("imgly_tool_text_design_layout");
                break;
            case 8:
                getMenuState().pushToolById("imgly_tool_text_design");
                break;
        }
    }

    /** Acts on an item of the quick option list. */
    public void onQuickOptionClick(OptionItem item) {
        TextDesignLayerSettings layerSettings = getTextLayerSettings();
        switch (item.getId()) {
            case 0:
                if (layerSettings != null) {
                    layerSettings.setInverted(!layerSettings.isInverted());
                    // The flip is saved as a local step; updateOptions still runs without a layer
                    // and then returns at once.
                    saveLocalState();
                }
                updateOptions();
                break;
            case 1:
                if (layerSettings != null) {
                    layerListSettings.bringToFront(layerSettings);
                    saveLocalState();
                }
                break;
            case 2:
                if (layerSettings != null) {
                    layerListSettings.removeLayer(layerSettings);
                    // Deletion is saved with saveEndState, as the double tap also does before
                    // switching tools; the other layer edits here use saveLocalState.
                    saveEndState();
                }
                break;
            case 3:
                // Undo and redo run even with no text design layer selected.
                undoLocalState();
                break;
            case 4:
                redoLocalState();
                break;
            case 5:
                // The current state is saved before the selection is cleared, so the pushed text
                // tool opens with no layer selected.
                saveLocalState();
                layerListSettings.setSelectedLayer(null);
                getMenuState().pushToolById("imgly_tool_text_design");
                break;
        }
    }

    /** Shows the layer's colour on the colour option and its inversion on the invert toggle. */
    public void updateOptions() {
        TextDesignLayerSettings layerSettings = getTextLayerSettings();
        // Returns before onAttached or when no text design layer is selected, leaving the items
        // unchanged.
        if (layerSettings == null || optionItems == null) {
            return;
        }
        for (OptionItem item : optionItems) {
            if (item instanceof TextDesignColorOptionItem) {
                ((TextDesignColorOptionItem) item).setColor(layerSettings.getColor());
                optionAdapter.invalidateItem(item);
            }
        }
        // Each matching item is updated in place and then invalidated in its own adapter.
        for (OptionItem item : quickOptionItems) {
            if (item instanceof TextDesignInvertOption) {
                ((TextDesignInvertOption) item).setInverted(layerSettings.isInverted());
                quickOptionAdapter.invalidateItem(item);
            }
        }
    }

    /** Undo (3) is checked while there is a step to undo, redo (4) while there is one to redo. */
    public void updateHistory(HistoryState history) {
        if (quickOptionItems == null) {
            return;
        }
        for (OptionItem item : quickOptionItems) {
            if (item instanceof ToggleOption && (item.getId() == 3 || item.getId() == 4)) {
                ((ToggleOption) item).setChecked(item.getId() == 4 ? history.hasRedo(1) : history.hasUndo(1));
                quickOptionAdapter.invalidateItem(item);
            }
        }
    }

    /** "To front" (1) is checked while the selected layer is not on top. */
    public void refreshLayerList() {
        if (quickOptionItems == null) {
            return;
        }
        for (OptionItem item : quickOptionItems) {
            if (item instanceof ToggleOption && item.getId() == 1) {
                ((ToggleOption) item).setChecked(!layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()));
                quickOptionAdapter.invalidateItem(item);
            }
        }
    }

    /** A touch on the layer ended: the panel keeps what it changed as a step of its own. */
    public void openLayerTouchMenu(UiStateMenu menuState) {
        // The step is saved only when the current panel data names this panel's exact class.
        if (menuState.getCurrentPanelData().getPanelClass() == getClass()) {
            saveLocalState();
        }
    }

    /** The quick options show only while this panel is on top. */
    public void closeLayerTouchMenu(UiStateMenu menuState) {
        if (quickOptionListView != null) {
            // INVISIBLE keeps the row's space, so the option list does not shift while another
            // panel is on top.
            quickOptionListView.setVisibility(menuState.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** A double tap on the layer edits its text. */
    public void handleLayerDoubleTap() {
        // Double taps while the panel is detached do nothing.
        if (isAttached()) {
            saveEndState();
            getMenuState().pushToolById("imgly_tool_text_design");
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean revert) {
        TextDesignLayerSettings layerSettings = getTextLayerSettings();
        if (layerSettings != null) {
            // The selected layer is deactivated before the base detach, whether the panel reverts
            // or keeps its changes.
            layerSettings.setActivated(false);
        }
        return super.onBeforeDetach(view, revert);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        // Animates the two lists rather than the panel view, each rising by its own height.
        set.playTogether(
                ObjectAnimator.ofFloat(optionListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(optionListView, "translationY", optionListView.getHeight(), 0),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.getHeight(), 0)
        );
        set.addListener(new AnimatorEndListener(optionListView, quickOptionListView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        // Exit animates the whole panel view but slides it by the option list's height.
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, optionListView.getHeight())
        );
        set.addListener(new AnimatorEndListener(view));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }
}
