/*
 * Edits the current frame's width and opacity with a slide-in seek bar, and offers quick actions
 * to bring the frame to the front, undo, redo or open frame replacement. onAttached finds the
 * views, turns frame edit mode on and fills two adapters: the top list from the configured
 * options, without the width option for fixed-aspect frames, and the bottom list from the quick
 * options. Clicks from both lists go to handleOptionClick. The width and opacity options toggle
 * seekMode, and updateSeekSlider animates the slider in, across or out. While the slider is shown,
 * its changes write through applyWidth or applyOpacity, each drag end saves a local history step,
 * and onBeforeDetach turns edit mode off.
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

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.AnimatorEndListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import frameui.FrameLayouts;
import frameui.FrameViewIds;
import framemodel.SeekMode;

public class FrameOptionToolPanel extends AbstractToolPanel implements ItemListAdapter.ItemClickListener,
    SeekSlider.OnSeekBarChangeListener {
  private static final int layoutResource = FrameLayouts.frameOptionPanel;

  private ItemListAdapter optionAdapter;
  private UiConfigFrame uiConfig;
  private FrameSettings frameSettings;
  private LayerListSettings layerSettings;
  /**
   * The running slider transition; updateSeekSlider cancels it before building a new one so the
   * old and new transitions do not overlap.
   */
  private AnimatorSet animatorSet = null;

  /**
   * Tells which value the slider edits, and NONE means the slider is hidden. The field keeps its
   * value across a reattach, so onAttached can restore the slider and the selected option.
   */
  private SeekMode seekMode = SeekMode.NONE;
  private HorizontalListView topList;
  private HorizontalListView bottomList;
  /**
   * topOptions feed optionAdapter in topList and quickOptions feed bottomAdapter in bottomList;
   * both stay null until onAttached, which the sync methods check for.
   */
  private ArrayList<OptionItem> topOptions;
  private ArrayList<OptionItem> quickOptions;
  private ItemListAdapter bottomAdapter;
  private SeekSlider seekSlider;

  /**
   * Constructor
   *
   * @param stateHandler The state to edit
   */
  @Keep
  public FrameOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = getStateHandler().getSettingsModel(FrameSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
    layerSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
  }

  @Override
  protected void onDetached() {

  }

  /**
   * Checks toggle 0 (bring to front) while the selected layer is not already the top layer, then
   * redraws every toggle in the bottom list; before onAttached there is nothing to sync.
   */
  protected void syncToggleWithLayers() {
    if (quickOptions != null) {
      for (OptionItem item : quickOptions) {
        if (item instanceof ToggleOption) {
          ToggleOption option = (ToggleOption) item;
          if (option.getId() == 0) {
            option.setChecked(!layerSettings.isTopLayer(layerSettings.getSelectedLayer()));
          }
          bottomAdapter.invalidateItem(option);
        }
      }
    }
  }

  /**
   * Checks toggle 1 (redo) when history has a redo and toggle 2 (undo) when it has an undo, both
   * queried with 1; other toggles are only redrawn.
   */
  protected void syncToggleWithHistory(HistoryState history) {
    if (quickOptions != null) {
      for (OptionItem item : quickOptions) {
        if (item instanceof ToggleOption) {
          ToggleOption option = (ToggleOption) item;
          if (option.getId() == 1 || option.getId() == 2) {
            boolean hasStarted =
              (option.getId() == 1 && history.hasRedo(1))
                || (option.getId() == 2 && history.hasUndo(1));
            option.setChecked(hasStarted);
          }
          bottomAdapter.invalidateItem(option);
        }
      }
    }
  }

  /**
   * Opens the frame replacement tool by pushing its tool id onto UiStateMenu.
   */
  public void openFrameReplacement() {
    final UiStateMenu uiStateMenu = getStateHandler().getStateModel(UiStateMenu.class);
    uiStateMenu.pushToolById("imgly_tool_frame_replacement");
  }

  /**
   * Picking the active mode again switches back to NONE: WIDTH then WIDTH hides the slider, while
   * WIDTH then OPACITY switches straight to opacity.
   */
  private void toggleSeekMode(SeekMode mode) {
    seekMode = ((seekMode == mode) ? SeekMode.NONE : mode);
    updateSeekSlider();
  }

  /**
   * Shows, retargets or hides the slider for the current seekMode and moves bottomList along with
   * it; layouts without a slider are left alone.
   */
  protected void updateSeekSlider() {
    if (seekSlider != null) {
      // Stays 0 for NONE, and the end listener below still writes it to the hidden slider.
      float seekValue = 0f;
      switch (seekMode) {
        case WIDTH:
          seekValue = getWidth();
          break;
        case OPACITY:
          seekValue = getOpacity();
          break;
        case NONE: {
          break;
        }
        default:
          // Any SeekMode other than the three handled here fails loudly instead of leaving the
          // slider in an unknown state.
          throw new RuntimeException("Unhandled SeekBar mode");
      }

      boolean toSeek = seekMode != SeekMode.NONE;

      // Cancelling sets the old set's cancel flag, so its end listener does not overwrite
      // visibility or value with stale targets.
      if (animatorSet != null) {
        animatorSet.cancel();
        animatorSet = null;
      }
      animatorSet = new AnimatorSet();

      // The range and value are animated only when the slider is already visible (alpha above
      // 0.01) and its value, min or max is more than 0.1 away from the target, so switching from
      // WIDTH to OPACITY while shown glides between the two ranges. Otherwise the range and value
      // are set at once and only the fade and slide run.
      if (toSeek && seekSlider.getAlpha() > 0.01f && (Math.abs(seekSlider.getValue() - seekValue) > 0.1f
        || Math.abs(seekSlider.getMin() - seekMode.min) > 0.1f || Math.abs(seekSlider.getMax() - seekMode.max) > 0.1f)) {

        ObjectAnimator rangeMin =
          ObjectAnimator.ofFloat(seekSlider, "min", seekSlider.getMin(), seekMode.min);
        ObjectAnimator rangeMax =
          ObjectAnimator.ofFloat(seekSlider, "max", seekSlider.getMax(), seekMode.max);
        ObjectAnimator value =
          ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), seekValue);
        ObjectAnimator alpha =
          ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), toSeek ? 1f : 0f);
        ObjectAnimator yPosition =
          ObjectAnimator
            .ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), toSeek ? 0f : seekSlider.getHeight());
        // bottomList starts from the slider's translationY rather than its own, so the two move in
        // step to the same offset.
        ObjectAnimator yPositionBottomList =
          ObjectAnimator
            .ofFloat(bottomList, "translationY", seekSlider.getTranslationY(), toSeek ? 0f : seekSlider.getHeight());
        animatorSet.playTogether(rangeMin, rangeMax, value, alpha, yPosition, yPositionBottomList);
      } else {
        // On a hide the old range and value are kept, so the slider fades out unchanged.
        if (seekMode != SeekMode.NONE) {
          seekSlider.setMin(seekMode.min);
          seekSlider.setMax(seekMode.max);
          seekSlider.setValue(seekValue);
        }
        ObjectAnimator alpha =
          ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), toSeek ? 1f : 0f);
        ObjectAnimator yPosition =
          ObjectAnimator
            .ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), toSeek ? 0f : seekSlider.getHeight());
        ObjectAnimator yPositionBottomList =
          ObjectAnimator
            .ofFloat(bottomList, "translationY", seekSlider.getTranslationY(), toSeek ? 0f : seekSlider.getHeight());
        animatorSet.playTogether(alpha, yPosition, yPositionBottomList);
      }

      // Captured for the end listener, which writes the target value again after a run that was
      // not cancelled.
      final float value = seekValue;
      animatorSet.addListener(new Animator.AnimatorListener() {
        // Set by onAnimationCancel so that a superseded set leaves visibility and value alone when
        // it ends.
        boolean cancel = false;

        @Override
        public void onAnimationStart(Animator animator) {
          seekSlider.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          if (!cancel) {
            // A faded-out slider becomes INVISIBLE, not GONE, so it keeps its layout space and
            // height, and the translationY offsets depend on that height.
            seekSlider.setVisibility(seekSlider.getAlpha() == 0f ? View.INVISIBLE : View.VISIBLE);
            seekSlider.setValue(value);
          }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
          cancel = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      });

      animatorSet.setDuration(300);
      animatorSet.start();
      // Subtracting translationY gives the resting top the slider is animating toward. For
      // example, screen y 1800 with translationY 120 reports 1680. When the slider hides, -1 is
      // passed instead.
      if (toSeek) {
        int[] pos = new int[2];
        seekSlider.getLocationOnScreen(pos);
        updateStageOverlapping((int) (pos[1] - seekSlider.getTranslationY()));
      } else {
        updateStageOverlapping(-1);
      }
    }
  }

  @Override
  protected Animator createExitAnimator(View focusView) {
    AnimatorSet set = new AnimatorSet();

    ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 1, 0);
    ObjectAnimator yPos = ObjectAnimator.ofFloat(focusView, "translationY", 0, topList.getHeight());

    set.playTogether(alpha, yPos);
    set.addListener(new AnimatorEndListener(focusView));
    set.setDuration(300);

    return set;
  }

  @Override
  protected Animator createShowAnimator(View focusView) {
    // Only the two lists are animated here; bottomList only fades because its translationY is
    // driven by updateSeekSlider.
    AnimatorSet set = new AnimatorSet();

    ObjectAnimator alphaTopList = ObjectAnimator.ofFloat(topList, "alpha", 0f, 1f);
    ObjectAnimator alphaBottomList = ObjectAnimator.ofFloat(bottomList, "alpha", 0f, 1f);
    ObjectAnimator yTopOffset = ObjectAnimator.ofFloat(topList, "translationY", topList.getHeight(), 0f);

    set.playTogether(alphaTopList, alphaBottomList, yTopOffset);
    set.addListener(new AnimatorEndListener(topList, bottomList));
    set.setDuration(300);

    return set;
  }

  protected ArrayList<OptionItem> createQuickOptionList() {
    return uiConfig.getQuickOptionList();
  }

  /**
   * Rebuilds the top options from the configuration on each call, so refresh can add or drop the
   * width option when the frame asset changes.
   */
  protected ArrayList<OptionItem> createOptionItems() {
    DataSourceArrayList<OptionItem> dataSource = new DataSourceArrayList<OptionItem>(uiConfig.getOptionList());
    if (frameSettings.getFrameAsset().isFixedAspect()) {
      // A frame with a fixed aspect has no width option
      for (OptionItem item : dataSource) {
        // Id 3 is the width option, as handleOptionClick shows. Breaking right after the removal
        // stops the loop from iterating over a list it has just modified.
        if (item.getId() == 3) {
          dataSource.remove(item);
          break;
        }
      }
    }

    return dataSource;
  }

  @Override
  public void onSeekEnd(SeekSlider seekSlider, float value) {
    // Values change live in onSeekChanged, but state is saved only here, so each drag becomes one
    // history step.
    saveLocalState();
  }

  @Override
  public void onSeekChanged(SeekSlider seekSlider, float value) {
    // Sends the live slider value to the setting chosen by seekMode; with NONE the slider is
    // hidden and changes are ignored.
    switch (seekMode) {
      case WIDTH:
        applyWidth(value);
        break;
      case OPACITY:
        applyOpacity(value);
        break;
      case NONE:
        break;
      default:
        break;
    }
  }

  @Override
  protected Class[] getHistorySettings() {
    // Undo and redo in this panel cover both frame settings and the layer list.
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

    seekSlider = ((SeekSlider) contentView.findViewById(FrameViewIds.seekSlider));
    topList = contentView.findViewById(ResourceIds.optionList);
    bottomList = contentView.findViewById(FrameViewIds.quickOptionList);

    // Edit mode stays on for as long as the panel is attached and is switched off in
    // onBeforeDetach.
    frameSettings.setEditMode(true);

    // With the empty frame there is nothing to edit, so the replacement tool opens at once.
    if ("imgly_frame_none".equals(frameSettings.getFrameAsset().getId())) {
      openFrameReplacement();
    }

    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(this);
      // Initial range and step count; updateSeekSlider replaces min and max with those of the
      // active mode.
      seekSlider.setRange(-1f, 1f);
      seekSlider.setSteps(100);

      // The slider starts hidden and pushed down by its own height, with bottomList shifted by the
      // same amount, which matches the NONE state updateSeekSlider animates toward.
      seekSlider.setAlpha(0f);
      seekSlider.setTranslationY(seekSlider.getHeight());
      bottomList.setTranslationY(seekSlider.getHeight());
    }

    optionAdapter = new ItemListAdapter();
    topOptions = createOptionItems();
    optionAdapter.setData(topOptions);
    optionAdapter.setOnItemClickListener(this);
    topList.setAdapter(optionAdapter);

    bottomAdapter = new ItemListAdapter();
    quickOptions = createQuickOptionList();
    bottomAdapter.setData(quickOptions);
    bottomAdapter.setOnItemClickListener(this);
    bottomList.setAdapter(bottomAdapter);

    // After a reattach with a mode still active, brings the slider back and reselects the top
    // option whose id equals seekMode.optionId.
    if (seekMode != SeekMode.NONE) {
      updateSeekSlider();
      for (OptionItem item : topOptions) {
        if (item.getId() == seekMode.optionId) {
          optionAdapter.setSelection(item);
          break;
        }
      }
    }
  }

  @Override
  protected int onBeforeDetach(View contentView, boolean isRemove) {
    // Edit mode is switched off before the base class detaches the view.
    frameSettings.setEditMode(false);
    return super.onBeforeDetach(contentView, isRemove);
  }

  @Override
  public void onItemClick(DataSourceInterface item) {
    OptionItem option = (OptionItem) item;
    handleOptionClick(option);
  }

  /**
   * Id 0 brings the frame forward, 1 and 2 step the local history, 5 opens replacement and hides
   * the slider, and 3 and 4 toggle the width or opacity slider. Ids not listed are ignored.
   */
  public void handleOptionClick(OptionItem option) {
    switch (option.getId()) {
      case 0:
        frameSettings.bringToFront();
        break;
      case 1:
        redoLocalState();
        break;
      case 2:
        undoLocalState();
        break;
      case 5:
        openFrameReplacement();
        toggleSeekMode(SeekMode.NONE);
        break;
      case 3:
        toggleSeekMode(SeekMode.WIDTH);
        // A positive frame ratio becomes a snap point on the width slider; a zero or negative
        // ratio clears snapping.
        float ratio = frameSettings.getFrameAsset().getRatio();
        seekSlider.setSnapValue(ratio > 0 ? ratio : null);
        break;
      case 4:
        toggleSeekMode(SeekMode.OPACITY);
        seekSlider.setSnapValue(null);
        break;
    }
  }

  @Override
  public void refresh() {
    super.refresh();
    // Rebuilds the top options so that a frame change can add or drop the width option; before
    // onAttached only the list itself is rebuilt.
    topOptions = createOptionItems();
    if (optionAdapter != null) {
      optionAdapter.setData(topOptions);
    }
  }

  public void updateBottomListVisibility(UiStateMenu uiStateMenu) {
    if (bottomList != null) {
      // INVISIBLE hides the quick options while another panel is current but keeps their layout
      // space.
      bottomList.setVisibility(uiStateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Returns the frame scale shown on the width slider. Without settings it returns
   * POSITIVE_INFINITY, which always passes the value-difference test in updateSeekSlider.
   */
  public float getWidth() {
    if (frameSettings != null) {
      return frameSettings.getFrameScale();
    }
    return Float.POSITIVE_INFINITY;
  }

  public float getOpacity() {
    if (frameSettings != null) {
      return frameSettings.getFrameOpacity();
    }
    return Float.POSITIVE_INFINITY;
  }

  /**
   * Writes to FrameSettings on every slider change; history is saved separately in onSeekEnd.
   */
  public void applyWidth(float value) {
    if (frameSettings != null) {
      frameSettings.setFrameScale(value);
    }
  }

  public void applyOpacity(float value) {
    if (frameSettings != null) {
      frameSettings.setFrameOpacity(value);
    }
  }

}
