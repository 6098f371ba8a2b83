/*
 * Runs the editor's main menu panel, which holds two horizontal lists. Clicks in the tool list
 * select a tool in UiStateMenu. The option list shows the quick options from UiConfigMainMenu
 * through a FilteredDataSourceList whose filter is isItemVisible. Option clicks are handled by id:
 * 0 undo, 1 redo, 2 play or stop the video, 3 mute and 4 toggle background removal. The filtering
 * flag decides whether option 4 is shown, and updateOptionStates copies history, mute, playback
 * and background removal state into the toggles' checked flags. The list fields stay null until
 * onAttached builds them, and every method that uses them checks for that first.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resources.LayoutIds;
import resources.ResourceIds;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Objects;

import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimatorEndListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import support.UtilsKt;

/**
 * This class is the panel for tool menu.
 * There are the main menu with all tasks what can be done in this photo editor sdk.
 *
 */
public class MenuToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener {

    /**
     * Layout id returned by getLayoutResource.
     */
    private static final int layoutResource = LayoutIds.menuToolPanel;
    /**
     * Trim settings: read for the mute toggle (id 3) and flipped when that option is clicked.
     */
    private final TrimSettings trimSettings;
    /**
     * History state: its level-0 undo and redo availability sets the checked flags of options 0
     * and 1.
     */
    private final HistoryState historyState;
    /**
     * Video state: its playback state drives option 2 and its checked flag.
     */
    private final VideoState videoState;
    /**
     * Menu state: setToolById switches tools from here, and updateVisibility compares its current
     * panel with this one.
     */
    private final UiStateMenu uiStateMenu;
    private final UiConfigMainMenu uiConfigMainMenu;
    /**
     * Adapter for the option list, created in onAttached only when the layout has an optionList
     * view.
     */
    private ItemListAdapter optionAdapter;
    /**
     * Filtered view over getOptionItems; stays null when there is no option list, so the filtering
     * and state methods then do nothing.
     */
    private FilteredDataSourceList filteredItems;
    /**
     * False by default, so the background removal option (id 4) is hidden until enableFiltering
     * runs; every other id is visible either way.
     */
    private boolean filtering = false;
    /**
     * Option list view; null before onAttached or when the layout has no optionList view.
     */
    private RecyclerView recyclerView;

    /**
     * Looks up each state object once, so the click and state-sync code can use these fields
     * directly.
     */
    @Keep
    public MenuToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);

        uiStateMenu = stateHandler.get(UiStateMenu.class);
        uiConfigMainMenu = stateHandler.get(UiConfigMainMenu.class);
        videoState = stateHandler.get(VideoState.class);
        trimSettings = stateHandler.get(TrimSettings.class);
        historyState = stateHandler.get(HistoryState.class);
        // Starts the support check whose events show or hide the background removal option.
        stateHandler.get(BackgroundRemovalState.class);
    }

    /**
     * Each of these getters only returns a settings class. getHistorySettings calls them through
     * UtilsKt.runOrNull and then drops null results, so the history list holds only the classes
     * those calls yielded.
     */
    @SuppressWarnings("unused")
    private static Class getTransformSettingsClass() {
        return TransformSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getFrameSettingsClass() {
        return FrameSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getBrushSettingsClass() {
        return BrushSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getColorAdjustmentSettingsClass() {
        return ColorAdjustmentSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getFilterSettingsClass() {
        return FilterSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getAudioOverlaySettingsClass() {
        return AudioOverlaySettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getBackgroundRemovalSettingsClass() {
        return BackgroundRemovalSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getTrimSettingsClass() {
        return TrimSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getLayerListSettingsClass() {
        return LayerListSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getFocusSettingsClass() {
        return FocusSettings.class;
    }

    @SuppressWarnings("unused")
    private static Class getOverlaySettingsClass() {
        return OverlaySettings.class;
    }

    /**
     * Filter used by filteredItems. For example, an item with id 2 is always kept, while id 4 is
     * kept only when filtering is true. As a side effect, the check also sets a shown id-4 toggle
     * to the current remove-background value.
     */
    private boolean isItemVisible(OptionItem item) {
        // Only the background removal option (type 4) depends on the filtering flag
        if (4 != item.getId()) {
            return true;
        }

        if (item instanceof ToggleOption) {
            boolean removeBackground = false;

            // If BackgroundRemovalSettings cannot be loaded, NoClassDefFoundError is caught and
            // the toggle is left unchecked.
            try {
                removeBackground = ((BackgroundRemovalSettings) getStateHandler().find(BackgroundRemovalSettings.class)).getRemoveBackground();
            } catch (NoClassDefFoundError e) {
                // not in the classpath
            }

            ((ToggleOption) item).setChecked(removeBackground);
        }

        return filtering;
    }


    /**
     * Shows the option list only while this panel is the current panel; INVISIBLE hides it but
     * keeps its layout space.
     */
    @SuppressWarnings("ConstantConditions")
    public void updateVisibility(UiStateMenu state) {
        View recyclerView = this.recyclerView;

        if (recyclerView != null) {
            recyclerView.setVisibility(state.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Source list for the option list; subclasses may return a different list.
     */
    protected DataSourceArrayList getOptionItems() {
        return uiConfigMainMenu.getQuickOptionsList();
    }

    /**
     * Option 1 calls this, and it redoes the panel's local state.
     */
    public void redo() {
        super.redoLocalState();
    }

    /**
     * Option 0 calls this, and it undoes the panel's local state.
     */
    public void undo() {
        super.undoLocalState();
    }

    /**
     * Does nothing if the flag is already set. Otherwise the filter runs again so option 4 shows
     * up, and the adapter redraws. Before onAttached only the flag changes.
     */
    protected void enableFiltering() {
        if (!filtering) {
            filtering = true;
            FilteredDataSourceList items = this.filteredItems;

            if (items != null) {
                items.refresh();

                ItemListAdapter adapter = this.optionAdapter;

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Counterpart of enableFiltering: it hides option 4 again, and a repeated call does nothing.
     */
    protected void disableFiltering() {
        if (filtering) {
            filtering = false;
            FilteredDataSourceList items = this.filteredItems;

            if (items != null) {
                items.refresh();

                ItemListAdapter adapter = this.optionAdapter;

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Listener for the option list, kept apart from the panel's own onItemClick, which handles the
     * tool list.
     */
    protected class OptionClickListener implements ItemListAdapter.ItemClickListener {
        @Override
        public void onItemClick(DataSourceInterface item) {
            handleOptionClick((OptionItem) item);
        }

        public void handleOptionClick(OptionItem item) {
            // Options are matched by numeric id, and any id outside 0 to 4 is ignored.
            switch (item.getId()) {
                case 0:
                    undo();
                    break;
                case 1:
                    redo();
                    break;
                case 2:
                    // Toggles playback depending on whether the video is playing at the moment of
                    // the click.
                    if (videoState.isPlaying()) {
                        videoState.stopPlayback();
                    } else {
                        videoState.startPlayback();
                    }

                    break;
                case 3:
                    // Flips the mute flag; onMuteStateChanged in the callbacks reacts to the
                    // resulting event.
                    trimSettings.setMuted(!trimSettings.isMuted());
                    break;
                case 4:

                    try {
                        // Saves the history settings at this panel's level (0) before the toggle
                        // and commits them after it, so the history captures the change. If the
                        // class is missing, the catch skips all three calls.
                        getHistoryState().saveMissingSettings(getHistoryLevel(), historySettings);
                        ((BackgroundRemovalSettings) getStateHandler().find(BackgroundRemovalSettings.class)).toggleRemoveBackground();
                        getHistoryState().commitClasses(getHistoryLevel(), historySettings);
                    } catch (NoClassDefFoundError e) {
                        // not in the classpath
                    }

                    break;
                default:

                    break;
            }
        }
    }

    /**
     * A null tool is ignored; otherwise the menu state switches to the tool's id.
     */
    public void onToolSelected(ToolItem toolItem) {
        if (toolItem != null) {
            uiStateMenu.setToolById(toolItem.getToolId());
        }
    }

    /**
     * Walks only the currently visible options and sets each toggle's checked flag from live
     * state, then asks the adapter to redraw that item. Items that are not ToggleOption are left
     * untouched.
     */
    protected void updateOptionStates() {
        FilteredDataSourceList items = this.filteredItems;

        if (items != null) {
            for (OptionItem option : (AbstractCollection<OptionItem>) items) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;
                    // For example, option 0 is checked when history level 0 has an undo step, and
                    // option 2 while the video plays. Id 4 matches no clause here, so it starts as
                    // false.
                    boolean checked = (option.getId() == 1 && historyState.hasRedo(0))
                            || (toggleOption.getId() == 0 && historyState.hasUndo(0))
                            || (option.getId() == 3 && trimSettings.isMuted())
                            || (toggleOption.getId() == 2 && videoState.isPlaying());

                    // Option 4 takes the remove-background value instead; if the class is missing
                    // it stays false.
                    if (option.getId() == 4) {
                        try {
                            checked = ((BackgroundRemovalSettings) getStateHandler().find(BackgroundRemovalSettings.class)).getRemoveBackground();
                        } catch (NoClassDefFoundError e) {
                            // not in the classpath
                        }
                    }

                    toggleOption.setChecked(checked);
                    // Safe to dereference here because optionAdapter and filteredItems are
                    // assigned together in onAttached.
                    optionAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    /**
     * Fades the container from opaque to transparent while sliding it down by its own height, both
     * over 300 ms. For example, a 200 px container moves from translationY 0 to 200.
     */
    @Override
    protected Animator createExitAnimator(View container) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(container, "alpha", 1, 0),
                ObjectAnimator.ofFloat(container, "translationY", 0, container.getHeight())
        );
        animatorSet.addListener(new AnimatorEndListener(container));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Reverse of the exit animation: the container fades in and slides up from its own height to
     * 0, over 300 ms.
     */
    @Override
    protected Animator createShowAnimator(View container) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(container, "alpha", 0, 1),
                ObjectAnimator.ofFloat(container, "translationY", container.getHeight(), 0)
        );
        animatorSet.addListener(new AnimatorEndListener(container));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Lists the settings classes whose state the panel's history covers. Entries that runOrNull
     * returned as null are removed before the array is built, so its length can be less than
     * eleven.
     */
    @Override
    protected Class[] getHistorySettings() {
        ArrayList<Class> result = new ArrayList<>();
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getTransformSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getColorAdjustmentSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getFilterSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getAudioOverlaySettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getBackgroundRemovalSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getTrimSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getLayerListSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getFocusSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getOverlaySettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getFrameSettingsClass));
        result.add((Class) UtilsKt.runOrNull(MenuToolPanel::getBrushSettingsClass));
        result.removeIf(Objects::isNull);
        return result.toArray(new Class[0]);
    }

    /**
     * Returns the layoutResource constant.
     */
    @Override
    protected int getLayoutResource() {
        return layoutResource;
    }

    /**
     * The tool list is always set up and has no null check, so the layout must contain toolList.
     * The option list is built only if optionList exists.
     */
    @Override
    protected void onAttached(Context context, View apply) {
        super.onAttached(context, apply);

        // Loads the menu config through the state handler to supply the tool list's data.
        UiConfigMainMenu configMainMenu = getStateHandler().load(UiConfigMainMenu.class);
        HorizontalListView viewById = apply.findViewById(ResourceIds.toolList);
        ItemListAdapter adapter = new ItemListAdapter();

        adapter.setData(configMainMenu.getToolList());
        // The panel itself receives tool clicks, which lead to onToolSelected.
        adapter.setOnItemClickListener(this);
        viewById.setAdapter(adapter);

        recyclerView = apply.findViewById(ResourceIds.optionList);
        if (recyclerView != null) {
            optionAdapter = new ItemListAdapter();
            FilteredDataSourceList filteredItems = new FilteredDataSourceList();
            filteredItems.setSourceList(getOptionItems());
            // The filter reads the filtering flag each time the list is refreshed, not when it is
            // set here.
            filteredItems.setFilter(item -> isItemVisible((OptionItem) item));
            this.filteredItems = filteredItems;
            optionAdapter.setData(filteredItems);
            optionAdapter.setOnItemClickListener(new OptionClickListener());
            recyclerView.setAdapter(optionAdapter);
        }

        // Runs once both lists are in place, so the toggles show the current state right away.
        updateOptionStates();
    }

    /**
     * Nothing is released here, so the adapters and list fields stay set after detaching.
     */
    @Override
    protected void onDetached() {
    }

    /**
     * Only the tool list uses this listener, so the item is cast to ToolItem.
     */
    @Override
    public void onItemClick(DataSourceInterface item) {
        onToolSelected((ToolItem) item);
    }

    /**
     * Level 0 is the history level passed to the option-4 save and commit calls.
     */
    @Override
    protected int getHistoryLevel() {
        return 0;
    }
}
