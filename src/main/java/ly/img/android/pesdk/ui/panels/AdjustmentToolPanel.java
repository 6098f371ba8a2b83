/*
 * Adjustment tool that edits ColorAdjustmentSettings through a single slider. A tap in the bottom
 * list picks a mode equal to the option id. updateSeekSlider then converts the stored value for
 * that mode to slider units and animates the slider in or out, and onSeekChanged converts slider
 * values back into the settings. Each finished drag is committed to the panel's history level, and
 * the optional top list offers undo and redo on that level. seekMode stays on the panel instance,
 * so a slider left open is selected again on the next attach.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.HideViewsListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adjustment.LayoutIds;
import adjustment.ViewIds;
import core.ResourceIds;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimatorEndListener;

public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener, ItemListAdapter.ItemClickListener {
    private static final int layoutResourceId = LayoutIds.imgly_panel_tool_adjust;
    private ColorAdjustmentSettings adjustmentSettings;
    private UiConfigAdjustment uiConfig;
    private HorizontalListView optionListView;
    private RecyclerView quickOptionsView;
    private ItemListAdapter optionAdapter;
    private ItemListAdapter quickOptionAdapter;
    /**
     * Current mode, equal to the id of the selected option; 2 means no slider, and it is both the
     * start value and the value after deselecting.
     */
    private int seekMode = 2;
    private SeekSlider seekSlider;
    /**
     * Top list items, kept so updateToggleStates can refresh the toggles; they stay null when the
     * layout has no top list.
     */
    private ArrayList quickOptions;

    @Keep
    public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);

        adjustmentSettings = stateHandler.getSettingsModel(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    @Override
    protected int getLayoutResource() {
        return layoutResourceId;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        optionListView = (HorizontalListView) view.findViewById(ResourceIds.list_view_bottom);
        optionAdapter = new ItemListAdapter();
        // Items are cast to AdjustOption while searching for seekMode below, so this list must
        // hold only AdjustOption items.
        List options = createOptionList();
        optionAdapter.setData(options);
        optionAdapter.setOnItemClickListener(this);
        optionListView.setAdapter(optionAdapter);

        // The top list is optional in the layout; without it, quickOptions stays null, and that
        // guards updateToggleStates.
        quickOptionsView = (HorizontalListView) view.findViewById(ViewIds.list_view_top);

        if (quickOptionsView != null) {
            quickOptionAdapter = new ItemListAdapter();
            quickOptionAdapter.setData(quickOptions = createQuickOptionList());
            quickOptionAdapter.setOnItemClickListener(new OptionClickHandler());
            quickOptionsView.setAdapter(quickOptionAdapter);
        }

        seekSlider = (SeekSlider) view.findViewById(ViewIds.seekbar_seek);

        // Hidden before its first layout so it cannot show before the posted Runnable moves it
        // down.
        seekSlider.setAlpha(0.0f);
        seekSlider.setOnSeekBarChangeListener(this);

        // Posted so the slider has a measured height. Both slider and quick options start shifted
        // down by that height, hidden.
        seekSlider.post(new Runnable() {
            @Override
            public void run() {
                seekSlider.setAlpha(0.0f);
                seekSlider.setTranslationY(seekSlider.getHeight());
                if (quickOptionsView != null) {
                    quickOptionsView.setTranslationY(seekSlider.getHeight());
                }
            }
        });

        // Restores a slider mode left from an earlier attach by selecting, scrolling to and
        // opening it. Modes 2 and 14 have no slider, so nothing is selected for them.
        if (seekMode != 2 && seekMode != 14) {

            for (int i = 0; i < options.size(); i++) {
                AdjustOption option = (AdjustOption) options.get(i);
                if (option.getId() == seekMode) {
                    optionAdapter.setSelection(option);
                    optionListView.scrollToPosition(i);
                    updateSeekSlider();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetached() {
        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    /* -------------------------------------------------------------------------------------------------
     * -------------------------------------------------------------------------------------------------
     * SeekSlider Changes
     * -------------------------------------------------------------------------------------------------
     * ------------------------------------------------------------------------------------------------- */


    protected void updateSeekSlider() {
        // The slider hides by default; each slider case sets VISIBLE, a target value in slider
        // units and a snap point at 0.
        int animateToVisibility = View.GONE;
        float value = 0;
        // Modes 12, 7, 4, 10, 9, 6, 15, 8 and 13 pass the stored value through unchanged; only 5,
        // 11 and 3 are converted.
        switch (seekMode) {
            case 12:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getBlacks();
                animateToVisibility = View.VISIBLE;
                break;
            case 7:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getBrightness();
                animateToVisibility = View.VISIBLE;
                break;
            case 4:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getClarity();
                animateToVisibility = View.VISIBLE;
                break;
            case 5:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getContrast();
                // Positive contrast is stored doubled, so it is halved for the slider. Example:
                // stored 1.6 shows 0.8; onSeekChanged doubles it back.
                if (value > 0) {
                    value = value / 2.0f;
                }
                animateToVisibility = View.VISIBLE;
                break;
            case 10:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getExposure();
                animateToVisibility = View.VISIBLE;
                break;
            case 9:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getHighlight();
                animateToVisibility = View.VISIBLE;
                break;
            case 6:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getSaturation();
                animateToVisibility = View.VISIBLE;
                break;
            case 11:
                seekSlider.setSnapValue(0.0f);
                // Shadow is halved for display and doubled back in onSeekChanged. Example: a
                // stored 0.6 shows as 0.3.
                value = adjustmentSettings.getShadow() / 2.0f;
                animateToVisibility = View.VISIBLE;
                break;
            case 15:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getSharpness();
                animateToVisibility = View.VISIBLE;
                break;
            case 8:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getTemperature();
                animateToVisibility = View.VISIBLE;
                break;
            case 13:
                seekSlider.setSnapValue(0.0f);
                value = adjustmentSettings.getWhites();
                animateToVisibility = View.VISIBLE;
                break;
            case 3:
                seekSlider.setSnapValue(0.0f);
                // stored around 1.0, negative side uses half the slider range
                value = adjustmentSettings.getGamma() - 1.0f;
                // Example: gamma 0.5 gives -0.5 and shows -1.0; gamma 1.4 shows 0.4.
                // onSeekChanged reverses this.
                if (!(value > 0)) {
                    value = value / 0.5f;
                }
                animateToVisibility = View.VISIBLE;
                break;
            case 14:
            case 2:
                // Closing the slider commits the current settings to history before it is hidden.
                saveLocalState();
                value = 0.0f;
                animateToVisibility = View.GONE;
                break;
            default:
                // Any id not handled above throws, so every option in the bottom list must use one
                // of these ids.
                throw new RuntimeException("Unsupported SeekMode " + seekMode);
        }

        // The relative position is read before the range changes and written back afterwards. The
        // thumb keeps its place and then animates from there to value. Example: a thumb at 50% of
        // -1..1 stays at 50% of a new 0..2 range, which is value 1.
        float percent = seekSlider.getPercentageProgress();
        AdjustOption option = uiConfig.findOptionById(seekMode);
        seekSlider.setSteps(1024);

        // The range comes from the option in UiConfigAdjustment. Without that option, or when its
        // min is not below its max, -1..1 is used.
        if (option == null) {
            seekSlider.setMin(-1f);
            seekSlider.setMax(1f);
        } else {
            float min = option.getMinValue();
            float max = option.getMaxValue();

            if (min < max) {
                seekSlider.setMin(min);
                seekSlider.setMax(max);
            } else {
                Log.i("IMGLY", "Adjustment limit of " + option.getName() + "ignored because `min` is bigger or equal `max`");
                seekSlider.setMin(-1f);
                seekSlider.setMax(1f);
            }
        }


        seekSlider.setPercentageProgress(percent);


        AnimatorSet animatorSet = new AnimatorSet();

        // Animates value, alpha and vertical offset together; a hidden slider is shifted down by
        // its own height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), value),
                ObjectAnimator.ofFloat(seekSlider, View.ALPHA, seekSlider.getAlpha(), animateToVisibility == View.GONE ? 0.0f : 1.0f),
                ObjectAnimator.ofFloat(seekSlider, View.TRANSLATION_Y, seekSlider.getTranslationY(), animateToVisibility != View.VISIBLE ? seekSlider.getHeight() : 0)
        );
        if (quickOptionsView != null) {
            // The top list starts from the slider's current offset, so both views move together.
            animatorSet.play(ObjectAnimator.ofFloat(quickOptionsView, View.TRANSLATION_Y, seekSlider.getTranslationY(), animateToVisibility == View.GONE ? seekSlider.getHeight() : 0));
        }


        // The overlap is the slider's top on screen with the running translation taken out, which
        // is where it rests once fully shown.
        if (animateToVisibility == View.VISIBLE) {
            int[] location = new int[2];
            seekSlider.getLocationOnScreen(location);

            updateStageOverlapping((int) (location[1] - seekSlider.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }


        animatorSet.addListener(new HideViewsListener(seekSlider));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }

    @Override
    public void onSeekEnd(SeekSlider seekSlider, float value) {
        saveLocalState();
    }

    /**
     * Reverses the conversions in updateSeekSlider; mode 14 and unlisted modes write nothing.
     */
    @Override
    public void onSeekChanged(SeekSlider seekSlider, float value) {
        switch (seekMode) {
            case 12:
                adjustmentSettings.setBlacks(value);
                break;
            case 7:
                adjustmentSettings.setBrightness(value);
                break;
            case 4:
                adjustmentSettings.setClarity(value);
                break;
            case 5:
                adjustmentSettings.setContrast(value > 0 ? value * 2.0f : value);
                break;
            case 10:
                adjustmentSettings.setExposure(value);
                break;
            case 9:
                adjustmentSettings.setHighlight(value);
                break;
            case 6:
                adjustmentSettings.setSaturation(value);
                break;
            case 11:
                adjustmentSettings.setShadow(value * 2.0f);
                break;
            case 15:
                adjustmentSettings.setSharpness(value);
                break;
            case 8:
                adjustmentSettings.setTemperature(value);
                break;
            case 13:
                adjustmentSettings.setWhites(value);
                break;
            case 3:
                // Example: slider -1.0 gives gamma 0.5, and slider 0.4 gives gamma 1.4.
                adjustmentSettings.setGamma((value > 0 ? value : value * 0.5f) + 1.0f);
                break;
            case 2:
                break;
        }
    }

    @Override
    public void onItemClick(DataSourceInterface dataSourceInterface) {
        selectOption((AdjustOption) dataSourceInterface);
    }

    /**
     * Tapping the option that is already open closes the slider (mode 2) and clears the selection,
     * while tapping another option switches to it. Example: with 7 open, tapping 7 gives 2, and
     * tapping 5 gives 5.
     */
    public void selectOption(AdjustOption newOption) {
        switch (newOption.getId()) {
            // Reset clears every adjustment before the toggle below. Selecting it switches to mode
            // 14, where updateSeekSlider commits the reset values and hides the slider.
            case 14:
                adjustmentSettings.reset();
                optionAdapter.setSelection(null);
                break;
        }

        boolean isAlreadySelected = seekMode == newOption.getId();
        seekMode = isAlreadySelected ? 2 : newOption.getId();

        if (isAlreadySelected) {
            optionAdapter.setSelection(null);
        }

        updateSeekSlider();
    }

    /**
     * Reads history level 1 directly rather than the resolved panel level: toggle 1 is checked
     * when redo is possible and toggle 0 when undo is. Each toggle is redrawn through the adapter.
     */
    protected void updateToggleStates(HistoryState history) {
        if (quickOptions != null) {
            for (OptionItem item : (ArrayList<OptionItem>) quickOptions) {
                if (item instanceof ToggleOption) {
                    ToggleOption toggle = (ToggleOption) item;
                    boolean isChecked;

                    switch (toggle.getId()) {
                        case 1:
                            isChecked = history.hasRedo(1);
                            break;
                        case 0:
                            isChecked = history.hasUndo(1);
                            break;
                        default:
                            isChecked = false;
                    }

                    toggle.setChecked(isChecked);
                    quickOptionAdapter.invalidateItem(toggle);
                }
            }
        }
    }

    /**
     * Overridable source for the bottom list; onAttached casts the items to AdjustOption.
     */
    protected ArrayList createOptionList() {
        return uiConfig.getOptionList();
    }

    protected ArrayList createQuickOptionList() {
        return uiConfig.getQuickOptionList();
    }

    /**
     * Fades the whole panel out while sliding it down by the bottom list's height. Its duration
     * becomes the removal delay in detach.
     */
    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, optionListView.getHeight())
        );
        animatorSet.addListener(new AnimatorEndListener(view));
        animatorSet.setDuration(ANIMATION_DURATION);

        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, optionListView.getHeight(), 0)
        );
        animatorSet.addListener(new AnimatorEndListener(view));
        // Zero duration when the current tool id is the adjustment tool itself, so the panel
        // appears at once; otherwise 300 ms.
        animatorSet.setDuration("imgly_tool_adjustment".equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : ANIMATION_DURATION);
        return animatorSet;
    }

    /**
     * Called from the superclass constructor. It builds a new array without reading this class's
     * fields, which are not set yet at that point.
     */
    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{ColorAdjustmentSettings.class};
    }

    /**
     * Handles the top list: id 1 redoes and id 0 undoes on the panel's resolved history level, and
     * other ids do nothing.
     */
    protected class OptionClickHandler implements ItemListAdapter.ItemClickListener {
        @Override
        public void onItemClick(DataSourceInterface item) {
            onOptionClicked((OptionItem) item);
        }

        public void onOptionClicked(final OptionItem item) {
            switch (item.getId()) {
                case 1:
                    redoLocalState();
                    break;
                case 0:
                    undoLocalState();
                    break;
            }
        }
    }
}
