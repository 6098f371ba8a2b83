/*
 * Lets the user choose a focus mode from UiConfigFocus's option list and set the blur intensity on
 * a slider fixed to the range 0 to 1. onAttached preselects the option whose focus type equals the
 * stored mode, hooks the list and slider, and calls updateSlider. A mode click writes the mode and
 * calls updateSlider again to show or hide the slider. Slider moves go straight into
 * FocusSettings, and onDetached unhooks the slider listener.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimatorEndListener;

/**
 * Focus tool: a list of the focus modes and, while a mode is on, the blur intensity slider; both
 * write into FocusSettings, the only history-tracked state. The focus area itself is moved on the
 * image (the focus layer).
 */
public class FocusToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener, SeekSlider.OnSeekBarChangeListener {
    private static final int layoutResource = R.layout.imgly_panel_tool_focus;
    private final FocusSettings focusSettings;
    private final UiConfigFocus uiConfigFocus;
    private HorizontalListView listView;
    private ItemListAdapter adapter;
    private SeekSlider seekSlider;

    @Keep
    public FocusToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        focusSettings = stateHandler.getSettingsModel(FocusSettings.class);
        uiConfigFocus = stateHandler.getSettingsModel(UiConfigFocus.class);
    }

    @Override
    protected int getLayoutResource() {
        return layoutResource;
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{FocusSettings.class};
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        listView = view.findViewById(R.id.optionList);
        seekSlider = view.findViewById(R.id.seekSlider);

        adapter = new ItemListAdapter();
        adapter.setData(uiConfigFocus.getOptionList());
        // Each matching FocusOption is selected in turn, so with duplicates the last one stays
        // selected; with no match setSelection is not called.
        for (OptionItem item : uiConfigFocus.getOptionList()) {
            if (item instanceof FocusOption && ((FocusOption) item).getFocusType() == focusSettings.getFocusMode()) {
                adapter.setSelection(item);
            }
        }
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        if (seekSlider != null) {
            // The range is fixed here once, unlike the filter panel, so updateSlider only sets the
            // value.
            seekSlider.setRange(0f, 1f);
            seekSlider.setOnSeekBarChangeListener(this);
        }
        updateSlider();
    }

    @Override
    protected void onDetached() {
        if (seekSlider != null) {
            // Stops slider events from writing into FocusSettings once the panel is detached.
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onItemClick(DataSourceInterface item) {
        if (item instanceof FocusOption) {
            // Items that are not FocusOption are ignored; the slider refresh shows it when leaving
            // NO_FOCUS and hides it when choosing NO_FOCUS.
            focusSettings.setFocusMode(((FocusOption) item).getFocusType());
            updateSlider();
        }
    }

    /**
     * The intensity slider shows while a focus mode is on.
     */
    protected void updateSlider() {
        if (seekSlider != null) {
            // The value is set even while hidden, so the slider shows the stored intensity when it
            // reappears.
            seekSlider.setValue(focusSettings.getIntensity());
            // Visibility depends on the mode alone: NO_FOCUS hides the slider, any other mode
            // shows it.
            boolean show = focusSettings.getFocusMode() != FocusSettings.MODE.NO_FOCUS;
            seekSlider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                int[] location = new int[2];
                seekSlider.getLocationOnScreen(location);
                // The slider's top edge on screen is reported to updateStageOverlapping; -1 is
                // passed while it is hidden.
                updateStageOverlapping(location[1]);
            } else {
                updateStageOverlapping(-1);
            }
        }
    }

    @Override
    public void onSeekChanged(SeekSlider seekBar, float value) {
        // Each move writes the intensity at once; the release callback adds nothing.
        focusSettings.setIntensity(value);
    }

    @Override
    public void onSeekEnd(SeekSlider seekBar, float value) {
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getHeight(), 0)
        );
        animatorSet.addListener(new AnimatorEndListener(view));
        // Duration 0 when the current tool id equals "imgly_tool_focus", so the panel appears
        // without fading or sliding.
        animatorSet.setDuration("imgly_tool_focus".equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        // Fades out and slides down by the panel's own height, at full duration.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, view.getHeight())
        );
        animatorSet.addListener(new AnimatorEndListener(view));
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }
}
