/*
 * Runs the brush tool's panel: onAttached turns on brush edit mode, looks up the slider, preview
 * and two option lists, and sends item clicks to handleOptionClick. A click either sets adjustMode
 * (size or hardness) or does a one-off action such as undo, redo, reset, commit or opening the
 * color menu. updateSliderForMode then shows or hides the slider to match. Slider changes write
 * into BrushSettings and show a brush preview, which a DelayedEvent hides after a pause.
 * adjustMode is the state shared by clicks, slider callbacks and re-attach, and onBeforeDetach
 * turns edit mode off again.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BrushColorOption;
import ly.img.android.pesdk.ui.panels.item.BrushOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.BrushToolPreviewView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimatorEndListener;
import ly.img.android.pesdk.utils.DelayedEvent;

public class BrushToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener, SeekSlider.OnSeekBarChangeListener, DelayedEvent.Callback {
    private static final int layoutResId = brushres.Layout.panel;
    private UiConfigBrush uiConfig;
    private BrushSettings brushSettings;
    private SeekSlider slider;
    private EditorShowState editorShowState;
    private HorizontalListView optionList;
    private View previewContainer;
    private BrushToolPreviewView previewView;
    private DelayedEvent previewPopup;
    private RecyclerView quickOptionsView;
    private ItemListAdapter quickAdapter;
    private ArrayList quickOptions;
    private ArrayList brushOptions;
    private ItemListAdapter colorAdapter;
    /**
     * Which brush property the slider edits; NONE keeps the slider hidden and makes slider
     * callbacks do nothing.
     */
    private AdjustMode adjustMode = AdjustMode.NONE;
    private LayerListSettings layerListSettings;

    @Keep
    public BrushToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        uiConfig = stateHandler.getSettingsModel(UiConfigBrush.class);
        editorShowState = stateHandler.getStateModel(EditorShowState.class);
        layerListSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
        brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
        // A default color is set only when none exists, so a color chosen earlier survives
        // reopening the panel.
        if (!brushSettings.hasBrushColor()) {
            brushSettings.setBrushColor(uiConfig.getDefaultBrushColor());
        }
    }

    // ======================================================================
    // Override some base methods for this Panel
    // ======================================================================

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        // Paired with onBeforeDetach, which sets edit mode back to false.
        brushSettings.setInEditMode(true);
        slider = view.findViewById(brushres.Id.seekSlider);
        optionList = view.findViewById(uires.Id.optionList);
        previewContainer = view.findViewById(brushres.Id.previewContainer);
        quickOptionsView = view.findViewById(brushres.Id.quickOptionList);
        previewView = view.findViewById(brushres.Id.brushPreview);
        // Fires onEvent with BRUSH_PREVIEW_POPUP after the delay that updatePreview schedules,
        // which hides the preview.
        previewPopup = new DelayedEvent(PreviewEvent.BRUSH_PREVIEW_POPUP)
                .setCallback(this);

        if (previewContainer != null) {
            // updatePreview checks for GONE to decide when to fade the preview in, so it must
            // start as GONE.
            previewContainer.setVisibility(View.GONE);
        }

        if (slider != null) {
            // These range values are placeholders; updateSliderForMode replaces min, max and steps
            // before the slider is ever shown.
            slider.setAlpha(0);
            slider.setMin(0);
            slider.setMax(100);
            slider.setValue(100);
            slider.setOnSeekBarChangeListener(this);
            // Deferred with post so the slider's height is read after layout rather than during
            // attach; shifting by that height pushes the slider and quick options below their
            // resting place.
            slider.post(this::hideSliderOffscreen);
        }

        quickOptionsView = (HorizontalListView) view.findViewById(brushres.Id.quickOptionList);

        // Each list is set up only if its view exists in the layout, and both adapters report
        // clicks to onItemClick.
        if (quickOptionsView != null) {
            quickAdapter = new ItemListAdapter();

            quickOptions = createQuickOptionList();
            quickAdapter.setData(quickOptions);
            quickAdapter.setOnItemClickListener(this);
            quickOptionsView.setAdapter(quickAdapter);
        }
        if (optionList != null) {
            brushOptions = createOptionList();
            colorAdapter = new ItemListAdapter();
            colorAdapter.setData(brushOptions);
            colorAdapter.setOnItemClickListener(this);
            optionList.setAdapter(colorAdapter);
        }

        // Update color adapter
        updateColorOptions();

        // If adjustMode survives from an earlier attach, the slider is reopened and the option
        // whose id equals the mode's level is reselected, for example HARDNESS (level 5) selects
        // the option with id 5.
        if (adjustMode != AdjustMode.NONE) {
            updateSliderForMode();

            for (OptionItem item : (ArrayList<OptionItem>) brushOptions) {
                if (item.getId() == adjustMode.level) {
                    colorAdapter.setSelection(item);
                    break;
                }
            }
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean animated) {
        brushSettings.setInEditMode(false);
        return super.onBeforeDetach(view, animated);
    }

    /**
     * Moves the quick options by the slider's height as well, so both start off-screen together
     * and updateSliderForMode slides both back to 0.
     */
    private void hideSliderOffscreen() {
        slider.setAlpha(0);
        slider.setTranslationY(slider.getHeight());
        quickOptionsView.setTranslationY(slider.getHeight());
    }

    @Override
    protected void onDetached() {

    }

    @Override
    public void onItemClick(DataSourceInterface model) {
        // Shared by both adapters, so quick options and brush options share one id space in
        // handleOptionClick.
        handleOptionClick((OptionItem) model);
    }

    @Override
    protected Animator createExitAnimator(View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        // Fades the panel out while sliding it down by the option list's height, over 300 ms.
        ObjectAnimator b = ObjectAnimator.ofFloat(view, "translationY", 0, optionList.getHeight());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(a, b);
        set.addListener(new AnimatorEndListener(view));
        set.setDuration(300);
        return set;
    }

    /**
     * Overridable hook; by default returns the quick option list from UiConfigBrush.
     */
    protected ArrayList createQuickOptionList() {
        return uiConfig.getQuickOptionList();
    }

    @Override
    protected Animator createShowAnimator(View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        ObjectAnimator b = ObjectAnimator.ofFloat(view, "translationY", optionList.getHeight(), 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(a, b);
        set.addListener(new AnimatorEndListener(view));
        // Duration is 0 when the current tool id is "imgly_tool_brush", so the panel appears at
        // once in that case and otherwise takes 300 ms.
        set.setDuration("imgly_tool_brush".equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : 300);
        return set;
    }

    @Override
    protected Class[] getHistorySettings() {
        // Only BrushSettings is named here for history.
        return new Class[] { BrushSettings.class };
    }

    /**
     * Checks the redo toggle when history.hasRedo(1) is true and the undo toggle when
     * history.hasUndo(1) is true; every ToggleOption is invalidated so the list redraws it.
     */
    protected void updateToggleStates(HistoryState history) {
        if (quickOptions != null) {
            for (OptionItem item : (ArrayList<OptionItem>) quickOptions) {
                if (item instanceof ToggleOption) {
                    ToggleOption tOption = (ToggleOption) item;
                    // 3 is the undo option, 2 the redo option
                    if (tOption.getId() == 3
                            || tOption.getId() == 2) {
                        boolean state
                                = tOption.getId() == 2
                                && history.hasRedo(1)
                                || tOption.getId() == 3
                                && history.hasUndo(1);
                        tOption.setChecked(state);
                    }
                    quickAdapter.invalidateItem(tOption);
                }
            }
        }
    }

    // ======================================================================

    /**
     * This sets the brush size and hardness by the selected option button and
     * show the slider widget
     */
    public void handleOptionClick(OptionItem item) {
        // Size and hardness act as toggles: a second click on the active mode clears it and
        // returns early, because clearAdjustMode already updates the slider. Every other path ends
        // in updateSliderForMode, so undo and redo keep the current mode and animate the slider to
        // the restored value.
        switch (item.getId()) {
            // Brush size
            case 1:
                if (adjustMode == AdjustMode.SIZE) {
                    clearAdjustMode();
                    return;
                }
                adjustMode = AdjustMode.SIZE;
                break;
            // Open color menu
            case 4:
                openColorMenu();
                // The mode goes to NONE so the slider closes while the color menu is on top.
                adjustMode = AdjustMode.NONE;
                break;
            // Brush hardness
            case 5:
                if (adjustMode == AdjustMode.HARDNESS) {
                    clearAdjustMode();
                    return;
                }
                adjustMode = AdjustMode.HARDNESS;
                break;
            case 3:
                undoLocalState();
                break;
            case 2:
                redoLocalState();
                break;
            case 6:
                // Clears the mode (closing the slider) before resetting, then calls saveLocalState
                // once the settings have changed.
                clearAdjustMode();
                resetBrush();
                saveLocalState();
                break;
            case 7:
                // Commits the current painting, then calls saveLocalState.
                commitBrush();
                saveLocalState();
                break;
            default:
                break;
        }
        updateSliderForMode();
    }

    protected void openColorMenu() {
        UiStateMenu menu = getStateHandler().getStateModel(UiStateMenu.class);
        String category = "imgly_tool_brush_color";
        // When the menu comes back, onMenuChanged refreshes this panel's color swatch from the
        // chosen color.
        menu.pushToolById(category);
    }

    /**
     * Picks the range, step count and target value for the current mode, then animates the slider
     * and quick options in when a mode is active, or out when it is NONE.
     */
    protected void updateSliderForMode() {
        float min = 0;
        float max = 1;
        float value = 0f;
        int step = 200;
        boolean visible = false;

        // Decide the configurations
        switch (adjustMode) {
            case SIZE:
                EditorShowState showState = getStateHandler().getStateModel(EditorShowState.class);
                Rect crop = showState.getStageRect();

                // Estimate the smallest possible diameter with respect to the crop region
                min = Math.max(uiConfig.getMinimumSize(), 1f / Math.min(crop.width(), crop.height()));

                max = uiConfig.getMaximumSize();
                value = brushSettings.getBrushSize();
                step = 120;
                visible = true;
                break;
            case HARDNESS:
                max = uiConfig.getMaximumHardness();
                // Hardness never goes below 0.01, even if the config allows less.
                min = Math.max(uiConfig.getMinimumHardness(), 0.01f);
                value = brushSettings.getBrushHardness();
                step = 255;
                visible = true;
                break;
            default:
                break;
        }

        ObjectAnimator a, b;
        AnimatorSet set = new AnimatorSet();

        // Apply configuration to the slider and (By the way open the Slider)
        if (visible) {
            // The relative position is read before min and max change and is reapplied afterwards,
            // so the thumb keeps its place across the new range before animating to the setting's
            // value.
            float progress = slider.getPercentageProgress();
            slider.setSteps(step);
            slider.setMin(min);
            slider.setMax(max);
            slider.setPercentageProgress(progress);

            a = ObjectAnimator.ofFloat(slider, "value", slider.getValue(), value);
            b = ObjectAnimator.ofFloat(slider, "alpha", slider.getAlpha(), 1);
            ObjectAnimator c = ObjectAnimator.ofFloat(slider, "translationY", slider.getTranslationY(), 0);
            // Starts from the slider's own translation so the quick options move in step with it.
            ObjectAnimator d = ObjectAnimator.ofFloat(quickOptionsView, "translationY", slider.getTranslationY(), 0);
            set.playTogether(a, b, c, d);

            int[] coordinates = new int[2];
            slider.getLocationOnScreen(coordinates);
            // Passes the slider's resting screen top (its current y minus its translation) to
            // updateStageOverlapping; the closed case passes -1.
            updateStageOverlapping((int) (coordinates[1] - slider.getTranslationY()));
        } else { // or close the slider
            a = ObjectAnimator.ofFloat(slider, "alpha", slider.getAlpha(), 0);
            b = ObjectAnimator.ofFloat(slider, "translationY", slider.getTranslationY(), slider.getHeight());
            ObjectAnimator c = ObjectAnimator.ofFloat(quickOptionsView, "translationY", slider.getTranslationY(), slider.getHeight());
            set.playTogether(a, b, c);
            updateStageOverlapping(-1);
        }

        set.addListener(new ly.img.android.pesdk.utils.HideViewsListener(slider));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(300);
        set.start();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Checks the toggle with id 6 whenever the selected layer is not empty, and invalidates every
     * toggle so it redraws.
     */
    protected void updateLayerToggle() {
        if (quickOptions != null) {
            for (OptionItem item : (ArrayList<OptionItem>) quickOptions) {
                if (item instanceof ToggleOption) {
                    ToggleOption toggle = (ToggleOption) item;
                    if (toggle.getId() == 6) {
                        toggle.setChecked(!layerListSettings.isLayerEmpty(layerListSettings.getSelectedLayer()));
                    }
                    quickAdapter.invalidateItem(toggle);
                }
            }
        }
    }

    /**
     * Overridable hook; by default returns the option list from UiConfigBrush.
     */
    protected ArrayList createOptionList() {
        return uiConfig.getOptionList();
    }

    @Override
    public void onSeekEnd(SeekSlider seekBar, float progress) {
    }

    @Override
    public void onSeekChanged(SeekSlider seekBar, float progress) {
        // With NONE, slider movement leaves the brush unchanged.
        switch (adjustMode) {
            case SIZE:
                brushSettings.setBrushSize(progress);
                updatePreview();
                break;
            case HARDNESS:
                brushSettings.setBrushHardness(progress);
                updatePreview();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a preview disc at the size the brush would have on screen, in the current color and
     * hardness.
     */
    protected void updatePreview() {
        Rect crop = editorShowState.getStageRect();

        // The stage's shorter side on screen; for example an 800x600 stage at scale 0.5 gives 300.
        float size = Math.min(crop.width(), crop.height()) * editorShowState.getScale();
        // The image's shorter side on screen as a size relative to the preview.
        double uiDensity = previewView.getRelativeContext().toRelativeSize(size);
        // Brush size is a fraction of that side, so a size of 0.1 with 300 on screen gives a
        // 30-unit diameter once converted.
        float diameter = (float) (brushSettings.getBrushSize() * uiDensity);

        previewView.setSize(diameter);
        previewView.setHardness(brushSettings.getBrushHardness());
        previewView.setColor(brushSettings.getBrushColorOrDefault());
        previewView.refresh();

        // The fade-in runs only when the preview was hidden; while it is visible, only its
        // contents are refreshed.
        if (previewContainer.getVisibility() == View.GONE) {
            previewContainer.setVisibility(View.VISIBLE);
            previewContainer.setAlpha(0);

            AnimatorSet set = new AnimatorSet();
            ObjectAnimator a = ObjectAnimator.ofFloat(previewContainer, "alpha", 0, 1);
            AnimatorEndListener listener = new AnimatorEndListener(previewContainer);

            set.playTogether(a);
            set.addListener(listener);
            set.setDuration(300);
            set.start();
        }
        // Scheduled again on every change, so hiding waits for 1000 ms after a change before
        // onEvent hides the preview.
        previewPopup.schedule(1000);
    }

    /**
     * Fades from the current alpha, so a half-finished fade-in ends smoothly. GONE is set at the
     * end so the next updatePreview fades in again.
     */
    protected void hidePreview() {
        if (previewContainer.getVisibility() == View.VISIBLE) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator a = ObjectAnimator.ofFloat(previewContainer, "alpha", previewContainer.getAlpha(), 0);

            set.playTogether(a);
            set.addListener(new AnimatorEndListener(previewContainer));
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    previewContainer.setVisibility(View.GONE);
                }
            });
            set.setDuration(300);
            set.start();
        }
    }

    public void onPopupEvent(BrushToolPanel.PreviewEvent event) {
        hidePreview();
    }

    void onMenuChanged(UiStateMenu menuState) {
        // getClass() matches this class or a subclass's own class, and the color brush panel is
        // included so changes made there reach this panel's swatch.
        if (menuState.getCurrentPanelData().getPanelClass() == getClass()
                || menuState.getCurrentPanelData().getPanelClass() == ColorOptionBrushToolPanel.class) {
            saveLocalState();
            updateColorOptions();
        }
    }

    protected void resetBrush() {
        brushSettings.reset();
    }

    protected void clearAdjustMode() {
        // Clears the highlighted option, so the list and adjustMode stay in agreement.
        colorAdapter.setSelection(null);
        adjustMode = AdjustMode.NONE;
        updateSliderForMode();
    }

    protected void commitBrush() {
        brushSettings.getPainting().commit();
    }

    @Override
    public void onEvent(Enum event) {
        // The only DelayedEvent here is created with PreviewEvent, which is why this cast holds.
        onPopupEvent((BrushToolPanel.PreviewEvent) event);
    }

    protected void updateColorOptions() {
        for (BrushOption opt : (ArrayList<BrushOption>) brushOptions) {
            // Only the option with id 4 that is a BrushColorOption gets the color; it is
            // invalidated so its swatch redraws.
            if (opt.getId() == 4 && opt instanceof BrushColorOption) {
                int color = brushSettings.getBrushColorOrDefault();
                ((BrushColorOption) opt).setColor(color);
                colorAdapter.invalidateItem(opt);
            }
        }
    }

    /**
     * Internal definitions of the adjust modes
     */
    private enum AdjustMode {
        /**
         * Each level equals the option id that selects the mode in handleOptionClick (1 for size,
         * 5 for hardness), which lets onAttached map a mode back to its list item.
         */
        NONE(0),
        SIZE(1),
        HARDNESS(5);

        final int level;

        AdjustMode(int level) {
            this.level = level;
        }
    }

    enum PreviewEvent {
        /**
         * The single tag that the preview's DelayedEvent fires.
         */
        BRUSH_PREVIEW_POPUP
    }
}
