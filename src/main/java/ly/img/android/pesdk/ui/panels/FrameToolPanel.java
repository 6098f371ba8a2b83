/*
 * Lists the configured frames, filtered by whether each suits the current crop aspect, and applies
 * the picked one to FrameSettings. onAttached reads the effective crop aspect, sets the filtered
 * list's source and filter, preselects the item for the current frame asset and sends clicks to
 * selectFrame. If the panel was attached while the empty frame was set, every pick also sets the
 * frame scale from the asset's ratio; otherwise picks keep the current scale. updateAspect takes
 * new TransformSettings, stores their aspect and installs the filter again. onDetach switches edit
 * mode off only if the frame is still the empty one.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import commonui.ResourceIds;

import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.AnimatorEndListener;

import frameui.FrameLayouts;

public class FrameToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener {
  private static final int layoutResource = FrameLayouts.framePanel;

  private UiConfigFrame uiConfig;
  private ConfigMap frameConfig;
  private FrameSettings frameSettings;
  private AssetConfig assetConfig;
  /**
   * Filtered view of the configured frame list; its source and filter are set in onAttached, and
   * updateAspect replaces the filter.
   */
  private FilteredDataSourceIdItemList<FrameItem> frameItems;

  private HorizontalListView frameList;
  /**
   * Records whether a real frame was set at attach time; selectFrame never changes it, so it
   * decides the scaling for every pick made during one attachment.
   */
  private boolean frameSelected = false;
  /**
   * The aspect that the frame filters compare against; it is read from TransformSettings on attach
   * and again in updateAspect.
   */
  private CropAspectAsset cropAspect;

  /**
   * Constructor
   *
   * @param stateHandler The state to edit
   */
  @Keep
  public FrameToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameItems = new FilteredDataSourceIdItemList<FrameItem>();
    frameSettings = stateHandler.getSettingsModel(FrameSettings.class);
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    frameConfig = assetConfig.getConfigMap(FrameAsset.class);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
  }

  @Override
  protected void onDetached() {
  }

  @Override
  protected Animator createExitAnimator(View focusView) {
    AnimatorSet set = new AnimatorSet();

    ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 1, 0);
    // Falls back to 0 when no list view was found, and then the panel only fades.
    ObjectAnimator yPos = ObjectAnimator
      .ofFloat(focusView, "translationY", 0, frameList != null ? frameList.getHeight() : 0);

    set.playTogether(alpha, yPos);
    set.addListener(new AnimatorEndListener(focusView));
    set.setDuration(300);

    return set;
  }

  @Override
  protected Animator createShowAnimator(View focusView) {
    AnimatorSet set = new AnimatorSet();

    ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 0, 1);
    float height = frameList != null ? frameList.getHeight() : 0;
    ObjectAnimator yPos = ObjectAnimator.ofFloat(focusView, "translationY", height,0);

    set.playTogether(alpha, yPos);
    set.addListener(new AnimatorEndListener(focusView));
    set.setDuration(300);

    return set;
  }

  @Override
  protected Class[] getHistorySettings() {
    return new Class[] { FrameSettings.class, LayerListSettings.class };
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, View contentView) {
    super.onAttached(context, contentView);
    frameList = contentView.findViewById(ResourceIds.optionList);

    // The aspect is read before the filter is installed, so the filter compares frames against the
    // current crop.
    cropAspect = getStateHandler().getStateModel(TransformSettings.class).getEffectiveAspect();
    frameItems.setSourceList(uiConfig.getFrameList());
    frameItems.setFilter(item -> isFrameAvailable((FrameItem) item));
    ItemListAdapter listAdapter = new ItemListAdapter();
    listAdapter.setData(frameItems);
    listAdapter.setSelection(frameItems.findById(frameSettings.getFrameAsset().getId()));

    listAdapter.setOnItemClickListener(this);
    if (frameList != null) {
      frameList.setAdapter(listAdapter);
    }

    // Any frame id other than imgly_frame_none counts as a selected frame.
    frameSelected = !"imgly_frame_none".equals(frameSettings.getFrameAsset().getId());
  }

  @Override
  protected int onBeforeDetach(View contentView, boolean isRemove) {
    return super.onBeforeDetach(contentView, isRemove);
  }

  @Override
  public void onDetach() {
    // Edit mode is switched off only while the empty frame is chosen; otherwise it is left as it
    // is.
    if ("imgly_frame_none".equals(frameSettings.getFrameAsset().getId())) {
      frameSettings.setEditMode(false);
    }
  }

  @Override
  public void onItemClick(DataSourceInterface item) {
    selectFrame((FrameItem) item);
  }

  public void selectFrame(FrameItem frameItem) {
    // Looks the asset up in a freshly fetched frame config map rather than the cached frameConfig.
    FrameAsset asset = frameItem.getAsset(assetConfig.getConfigMap(FrameAsset.class));
    frameSettings.setFrameAsset(asset);

    if (!frameSelected) {
      // Only when the panel opened with no frame does a pick size the frame to its asset's ratio.
      frameSettings.setFrameScale(asset.getRatio());
    }
  }

  protected void updateAspect(TransformSettings transformSettings) {
    cropAspect = transformSettings.getEffectiveAspect();
    frameItems.setFilter(item -> isFrameAllowed((FrameItem) item));
  }

  /**
   * Accepts the empty frame, custom-patch frames, frames that match the crop aspect and
   * unrestricted frames; isFrameAvailable applies the same test.
   */
  private boolean isFrameAllowed(FrameItem item) {
    FrameAsset frameAsset = item.getAsset(frameConfig);
    return frameAsset.isEmpty() || frameAsset.usesCustomPatch() ||
           frameAsset.matchesAspect(cropAspect) ||
           frameAsset.isUnrestricted();
  }

  private boolean isFrameAvailable(FrameItem item) {
    FrameAsset frameAsset = item.getAsset(frameConfig);
    return frameAsset.isEmpty() || frameAsset.usesCustomPatch() ||
           frameAsset.matchesAspect(cropAspect) ||
           frameAsset.isUnrestricted();
  }
}
