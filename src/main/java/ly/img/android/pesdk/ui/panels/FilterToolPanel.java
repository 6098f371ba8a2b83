/*
 * Builds the filter list from the configured rows plus each folder row's own filters, then shows a
 * folder's filters only while that folder is expanded, through a predicate on a
 * FilteredDataSourceIdItemList. A click on a filter resolves its FilterAsset through AssetConfig
 * and writes the asset, and the intensity when the maximum differs, into FilterSettings. A click
 * on a folder flips its expansion and refreshes the filtered list. updateSlider re-reads
 * FilterSettings after attach and after each filter pick to set the slider's range, value and
 * visibility and report its position to the stage. Clicks rely on the adapter and list that
 * onAttached creates.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimatorEndListener;

/**
 * Filter tool: a list of the configured filters and, for a colour filter, its intensity slider;
 * both write into FilterSettings, the only history-tracked state.
 */
public class FilterToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener, SeekSlider.OnSeekBarChangeListener {
    private static final int layoutResource = R.layout.imgly_panel_tool_filter;
    private final AssetConfig assetConfig;
    private final FilterSettings filterSettings;
    private final UiConfigFilter uiConfigFilter;
    private HorizontalListView listView;
    private ItemListAdapter adapter;
    /**
     * Holds the flattened rows, folder contents included, and exposes those that pass the
     * predicate set in onAttached; refresh re-applies the predicate after a folder is toggled.
     */
    private final FilteredDataSourceIdItemList<AbstractIdItem> filterItems = new FilteredDataSourceIdItemList<>();
    private SeekSlider seekSlider;

    @Keep
    public FilterToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
        filterSettings = stateHandler.getSettingsModel(FilterSettings.class);
        uiConfigFilter = stateHandler.getSettingsModel(UiConfigFilter.class);
    }

    @Override
    protected int getLayoutResource() {
        return layoutResource;
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{FilterSettings.class};
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        listView = view.findViewById(R.id.optionList);
        seekSlider = view.findViewById(R.id.seekSlider);

        // The list shows the configured rows and the filters of the opened folders.
        DataSourceIdItemList<AbstractIdItem> rows = new DataSourceIdItemList<>();
        for (AbstractIdItem row : uiConfigFilter.getFilterList()) {
            rows.add(row);
            // Folder contents follow their folder: with folders A(a1, a2) and B(b1) the source
            // list reads A, a1, a2, B, b1.
            if (row instanceof FolderItem) rows.addAll(((FolderItem<?>) row).getItems());
        }
        filterItems.setSourceList(rows);
        // A configured row passes by identity, and a nested item passes while some expanded folder
        // holds it; with A collapsed and B expanded the visible list above becomes A, B, b1.
        filterItems.setFilter(item -> {
            for (AbstractIdItem row : uiConfigFilter.getFilterList()) {
                if (row == item || row instanceof FolderItem && ((FolderItem) row).isExpanded() && ((FolderItem) row).hasItem((AbstractIdItem) item)) return true;
            }
            return false;
        });
        adapter = new ItemListAdapter();
        adapter.setData(filterItems);
        // Preselects the configured row whose id equals the current filter's id.
        adapter.setSelection(uiConfigFilter.getFilterList().findById(filterSettings.getFilter().getId(), true));
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // A selected index below zero is clamped to 0, so the list then opens at its first row.
        listView.jumpToIndex(Math.max(adapter.getSelectedIndex(), 0));

        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(this);
        }
        // Runs after the listener is hooked, so the slider starts at the current filter's range
        // and intensity.
        updateSlider();
    }

    @Override
    protected void onDetached() {
        // Unhooks the panel so slider events after detach no longer write into FilterSettings.
        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onItemClick(DataSourceInterface item) {
        if (item instanceof FilterItem) {
            // A null asset is handled below: the intensity stays as it was and FilterAsset.NONE is
            // set.
            FilterAsset asset = (FilterAsset) ((FilterItem) item).getAsset(assetConfig.getConfigMap(FilterAsset.class));
            // As in the camera: a filter of another maximum than the current one starts at its maximum.
            if (asset != null && asset.getMaxIntensity() != filterSettings.getFilter().getMaxIntensity()) {
                // E.g. current maximum 1.0 and picked maximum 0.5: the intensity becomes 0.5, and
                // picking a filter of maximum 1.0 later sets it to 1.0; two filters of equal
                // maximum keep the user's intensity.
                filterSettings.setIntensity(asset.getMaxIntensity());
            }
            filterSettings.setFilter(asset != null ? asset : FilterAsset.NONE);
            listView.scrollToEntity(item);
            updateSlider();
        } else if (item instanceof FolderItem) {
            ((FolderItem) item).setExpanded(!((FolderItem) item).isExpanded());
            // Re-runs the predicate, which reads the expanded flag just flipped, so the folder's
            // filters appear or vanish.
            filterItems.refresh();
        }
    }

    /**
     * The intensity slider shows only for a colour filter, ranging up to the filter's maximum.
     */
    protected void updateSlider() {
        if (seekSlider != null) {
            FilterAsset filter = filterSettings.getFilter();
            // The range comes before the value, so the value is placed within the new filter's
            // range.
            seekSlider.setRange(0f, filter.getMaxIntensity());
            seekSlider.setValue(filterSettings.getIntensity());
            boolean show = filter.isColorFilter();
            // INVISIBLE rather than GONE keeps the slider's space in the layout.
            seekSlider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                int[] location = new int[2];
                // The slider's top edge in screen coordinates goes to updateStageOverlapping; -1
                // is passed while it is hidden.
                seekSlider.getLocationOnScreen(location);
                updateStageOverlapping(location[1]);
            } else {
                updateStageOverlapping(-1);
            }
        }
    }

    @Override
    public void onSeekChanged(SeekSlider seekBar, float value) {
        // Each slider move writes the intensity straight into FilterSettings; the release callback
        // adds nothing.
        filterSettings.setIntensity(value);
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
        // The duration is 0 when the current tool id equals "imgly_tool_filter", so the panel
        // appears at once; otherwise it fades in while rising from its own height to 0.
        animatorSet.setDuration("imgly_tool_filter".equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        // Mirrors the show animation at full duration: the panel fades out while sliding down by
        // its own height.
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
