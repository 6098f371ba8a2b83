/*
 * Drives the transform tool: an angle slider limited to ±45, a rotate button, a flip button and a
 * list of crop aspects, all writing into the TransformSettings taken in the constructor.
 * onAttached activates those settings, finds each optional view and wires this panel as its
 * listener; onBeforeDetach deactivates them again. While the image is horizontally flipped, slider
 * values pass through a sign flip in both directions. Aspect picks become applyAspect or resetAll
 * calls. scrollToSelectedItem and updateSliderValue use views set in onAttached, so that must run
 * first.
 */
package ly.img.android.pesdk.ui.panels;

import resources.ImageIds;
import resources.LayoutIds;
import resources.ViewIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import sharedresources.ResourceIds;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.utils.AnimatorEndListener;

public class TransformToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener, View
        .OnClickListener, AdjustSlider.ValueChangeListener {
    private static final int layoutResource = LayoutIds.TRANSFORM_TOOL_PANEL;
    /**
     * Settings models come from the StateHandler once in the constructor and are reused for the
     * panel's lifetime.
     */
    private AssetConfig assetConfig;
    private TransformSettings transformSettings;
    private UiConfigAspect uiConfigAspect;
    private AdjustSlider angleSlider;
    private HorizontalListView aspectList;
    private ItemListAdapter aspectAdapter;
    private ImageSourceView startImageView;
    private ImageSourceView endImageView;

    @Keep
    public TransformToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
        uiConfigAspect = stateHandler.getSettingsModel(UiConfigAspect.class);
        transformSettings = stateHandler.getSettingsModel(TransformSettings.class);
    }

    /**
     * Writes every slider change into TransformSettings, whether realtime or not.
     */
    @Override
    public void onValueChanged(AdjustSlider slider, float value, boolean isRealtime) {
        // A flipped image turns the other way, so the slider value is mirrored
        if (transformSettings.isHorizontalFlipped()) {
            // With the image flipped, a slider value of 10 stores an offset of -10;
            // updateSliderValue negates it back to 10, so the two stay in step.
            transformSettings.setOrientationOffsetValue(-value);
        } else {
            transformSettings.setOrientationOffsetValue(value);
        }
    }

    /**
     * Fades the panel out while sliding it down by its own height over 300 ms.
     */
    @Override
    protected Animator createExitAnimator(View anInterface) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(anInterface, "alpha", 1, 0);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(anInterface, "translationY",
                0, anInterface.getHeight());

        animatorSet.playTogether(alpha, translateY);
        animatorSet.addListener(new AnimatorEndListener(anInterface));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Mirror of the exit animation. Its duration is 0 when the current tool id is
     * "imgly_tool_transform", so the panel then appears at once; otherwise it is 300 ms.
     */
    @Override
    protected Animator createShowAnimator(View anInterface) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(anInterface, "alpha", 0, 1);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(anInterface, "translationY", anInterface.getHeight(), 0);

        animatorSet.playTogether(alpha, translateY);
        animatorSet.addListener(new AnimatorEndListener(anInterface));
        animatorSet.setDuration(
                "imgly_tool_transform".equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : 300
        );
        return animatorSet;
    }

    /**
     * Only TransformSettings is listed as history settings for this panel.
     */
    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{
                TransformSettings.class
        };
    }

    @Override
    protected int getLayoutResource() {
        return layoutResource;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);


        // Paired with setActivated(false) in onBeforeDetach.
        transformSettings.setActivated(true);

        angleSlider = view.findViewById(ViewIds.ANGLE_SLIDER);
        aspectList = view.findViewById(ResourceIds.ASPECT_LIST);
        startImageView = view.findViewById(ViewIds.START_IMAGE_VIEW);
        endImageView = view.findViewById(ViewIds.END_IMAGE_VIEW);


        // Each view may be missing from the layout; a null one is skipped together with its
        // listener.
        if (startImageView != null) {
            startImageView.setImageSource(ImageSource.create(ImageIds.START_IMAGE));
            startImageView.setOnClickListener(this);
        }

        if (endImageView != null) {
            endImageView.setImageSource(ImageSource.create(ImageIds.END_IMAGE));
            endImageView.setOnClickListener(this);
        }

        if (angleSlider != null) {
            // The range is set before updateSliderValue and the listener is attached after it, so
            // loading the current value does not reach onValueChanged through this panel.
            angleSlider.setMin(-45.0f);
            angleSlider.setMax(45.0f);
            updateSliderValue();
            angleSlider.setChangeListener(this);
        }

        if (aspectList != null) {
            aspectAdapter = new ItemListAdapter();
            aspectAdapter.setData(uiConfigAspect.getAspectList());
            // The selection is looked up by the id of the effective aspect in TransformSettings.
            AbstractIdItem activeItem = uiConfigAspect.getAspectList().findById(transformSettings.getEffectiveAspect().getId());
            aspectAdapter.setSelection(activeItem);
            aspectAdapter.setOnItemClickListener(this);
            aspectList.setAdapter(aspectAdapter);
        }

        if (angleSlider != null) {
            // location[1] is the slider's top y on screen, passed to updateStageOverlapping after
            // the rest of the setup.
            int[] location = new int[2];
            angleSlider.getLocationOnScreen(location);
            updateStageOverlapping(location[1]);
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean isOrientationChange) {
        transformSettings.setActivated(false);
        return super.onBeforeDetach(view, isOrientationChange);
    }

    /**
     * Nothing to release here; deactivation already happened in onBeforeDetach.
     */
    @Override
    protected void onDetached() {

    }

    @Override
    public void onClick(View view) {
        // The end image view rotates clockwise and the start image view flips; any other view is
        // ignored.
        if (view.getId() == ViewIds.END_IMAGE_VIEW) {
            transformSettings.rotateClockwise();
        } else if (view.getId() == ViewIds.START_IMAGE_VIEW) {
            transformSettings.flipHorizontal();
        }
    }

    @Override
    public void onItemClick(DataSourceInterface itemId) {
        // Casts every clicked entry to AbstractIdItem.
        applyAspectItem((AbstractIdItem) itemId);
    }

    /**
     * Needs aspectAdapter and aspectList from onAttached; with no aspect list in the layout they
     * stay null.
     */
    protected void scrollToSelectedItem() {
        AbstractAsset effectiveAspect = transformSettings.getEffectiveAspect();
        // The list entry is cast to CropAspectItem.
        CropAspectItem item = (CropAspectItem) uiConfigAspect.getAspectList().findById(effectiveAspect.getId());

        // Toggle items take on the effective aspect's id and are redrawn before they are selected.
        if (item instanceof ToggleAspectItem) {
            ((ToggleAspectItem) item).setId(effectiveAspect.getId());
            aspectAdapter.invalidateItem(item);
        }

        aspectAdapter.setSelection(item);
        // Scrolls to the selected entry, clamped to 0 when it is not in the list.
        aspectList.scrollToPosition(Math.max(uiConfigAspect.getAspectList().indexOf(item), 0));
    }

    public void applyAspectItem(AbstractIdItem item) {
        // The asset is looked up in the crop aspect map from AssetConfig.
        CropAspectAsset cropAspectAssetItem = (CropAspectAsset) item.getAsset(assetConfig.getConfigMap(CropAspectAsset.class));

        // Items without an aspect asset may be the reset entry
        if (cropAspectAssetItem != null) {
            transformSettings.applyAspect(cropAspectAssetItem);
        } else if ("imgly_crop_reset".equals(item.getId())) {
            transformSettings.resetAll();
        }
    }

    /**
     * Inverse of onValueChanged: while flipped, the stored offset is negated for display. Needs
     * angleSlider to be non-null.
     */
    protected void updateSliderValue() {
        if (transformSettings.isHorizontalFlipped()) {
            angleSlider.setValue(-transformSettings.getOrientationOffsetValue());
        } else {
            angleSlider.setValue(transformSettings.getOrientationOffsetValue());
        }
    }
}
