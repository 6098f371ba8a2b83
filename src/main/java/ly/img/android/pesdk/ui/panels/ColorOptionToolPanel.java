/*
 * Subclasses supply the colour, the way it is set and the items. onAttached fills an
 * ItemListAdapter with getColorList and preselects the fixed colour equal to getColor. A tap on
 * the pipette entry only switches ColorPipetteState on, and a tap on a fixed colour switches it
 * off and sets that colour. setPipetteColor later reads the colour from the same state, shows it
 * on the pipette entry and sets it, and onDetach switches the pipette off.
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

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimatorEndListener;

/**
 * Base of the colour panels: lists the colours of {@link #getColorList()}, marks the current one
 * and applies a picked one through {@link #setColor(int)}. The pipette entry turns on the colour
 * pipette on the image; the colour it takes comes back through {@link #setPipetteColor()}.
 */
public abstract class ColorOptionToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener {
    private static final int LAYOUT = R.layout.imgly_panel_tool_color_option;

    /**
     * Shared with the pipette on the image: onItemClick and onDetach switch it, and
     * setPipetteColor reads its colour.
     */
    private final ColorPipetteState colorPipetteState;
    private HorizontalListView listView;
    private ItemListAdapter listAdapter;
    /**
     * Null until onAttached; findPipetteItem checks for that.
     */
    private ArrayList colorList;

    @Keep
    public ColorOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        colorPipetteState = stateHandler.getStateModel(ColorPipetteState.class);
    }

    /** The colour that the panel edits. */
    public abstract int getColor();

    public abstract void setColor(int color);

    /** The items to pick from: {@link ColorItem}s, and a {@link ColorPipetteItem} for the pipette. */
    public abstract ArrayList getColorList();

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        listView = panelView.findViewById(R.id.optionList);
        // Must be set before the selection below, because findColorItem walks colorList.
        colorList = getColorList();
        listAdapter = new ItemListAdapter();
        listAdapter.setData((ArrayList<DataSourceInterface>) colorList);
        // When no fixed colour equals getColor, for example a colour taken earlier with the
        // pipette, findColorItem returns null and null is passed as the selection.
        listAdapter.setSelection(findColorItem(getColor()));
        listAdapter.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onItemClick(DataSourceInterface item) {
        // The pipette test comes first, so a tap on the pipette entry turns the pipette on and
        // sets no colour.
        if (item instanceof ColorPipetteItem) {
            colorPipetteState.setActivated(true);
        } else if (item instanceof ColorItem) {
            colorPipetteState.setActivated(false);
            setColor(((ColorItem) item).getColorAsset().getColor());
        }
    }

    /** Takes the colour that the pipette picked. */
    public void setPipetteColor() {
        int color = colorPipetteState.getColor();
        ColorPipetteItem pipetteItem = findPipetteItem();
        // Before onAttached both the pipette item and the adapter are null, so only the colour is
        // set; after it, the pipette entry also shows the colour and becomes the selection.
        if (pipetteItem != null && listAdapter != null) {
            pipetteItem.setPickerColor(color);
            listAdapter.invalidateItem(pipetteItem);
            listAdapter.setSelection(pipetteItem);
        }
        setColor(color);
    }

    private ColorItem findColorItem(int color) {
        for (Object item : colorList) {
            // Pipette entries are skipped, so only fixed colours match, and the first match in
            // list order wins: of two entries with the same colour, the earlier one is selected.
            if (item instanceof ColorItem && !(item instanceof ColorPipetteItem)
                    && ((ColorItem) item).getColorAsset().getColor() == color) {
                return (ColorItem) item;
            }
        }
        return null;
    }

    private ColorPipetteItem findPipetteItem() {
        if (colorList != null) {
            for (Object item : colorList) {
                if (item instanceof ColorPipetteItem) {
                    return (ColorPipetteItem) item;
                }
            }
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Switches the pipette off, so it does not stay on once the panel has left.
        colorPipetteState.setActivated(false);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected Animator createShowAnimator(View panelView) {
        // Fades in while sliding up by the list's height; before onAttached listView is null, the
        // offset is 0 and the panel only fades.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY", listView != null ? listView.getHeight() : 0, 0)
        );
        set.addListener(new AnimatorEndListener(panelView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @Override
    protected Animator createExitAnimator(View panelView) {
        // The reverse of the show animation: fades out while sliding down by the list's height.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, listView != null ? listView.getHeight() : 0)
        );
        set.addListener(new AnimatorEndListener(panelView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }
}
