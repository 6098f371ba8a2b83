/*
 * Tool panel for choosing an overlay image, its blend mode and its intensity, with each choice
 * written into OverlaySettings and committed through acceptChanges. onAttached looks up the views
 * and fills two ItemListAdapters from UiConfigOverlay. It selects the entries that match the
 * current settings, and item clicks then route into selectOverlay and the blend-mode handler.
 * Choosing the none overlay hides the slider and options. Any other overlay shows them and, when
 * autoHideEnabled is set, starts a 2000 ms timer whose timeout fades the options out. Touching the
 * blend-mode list restarts that timer.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import ly.img.android.pesdk.utils.HideViewsListener
import app.license.ApplicationHolder
import common.ResourceIds
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AnimatorEndListener
import ly.img.android.pesdk.utils.AutoHideTimer
import overlay.OverlayLayouts
import overlay.OverlayViewIds

open class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler), SeekSlider.OnSeekBarChangeListener {

  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
  private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class]
  private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class]

  /**
   * Every timeout runs onHideTimeout.
   */
  private val hideTimer = AutoHideTimer(null).setListener { onHideTimeout(it) }

  private var seekSlider: SeekSlider? = null
  private var optionsView: View? = null
  private var overlayList: HorizontalListView? = null
  private var blendModeList: HorizontalListView? = null
  private var overlayAdapter: ItemListAdapter? = null
  private var blendModeAdapter: ItemListAdapter? = null
  private var optionsAnimator: Animator? = null
  private var seekAnimator: Animator? = null


  private fun onOverlaySelected(dsi: DataSourceInterface) {
    if (dsi is OverlayItem) {
      selectOverlay(dsi)
    }
  }

  private fun onBlendModeSelected(dsi: DataSourceInterface) {
    if (dsi is BlendModeItem) {
      overlaySettings.setBlendMode(dsi.blendMode)
      blendModeList?.scrollToEntity(dsi)
      overlaySettings.acceptChanges()
    }
  }

  /**
   * Returning false leaves the touch unconsumed, so the list still scrolls while the hide timer is
   * restarted.
   */
  private fun onListTouch(view: View, event: MotionEvent): Boolean {
    if (autoHideEnabled) {
      hideTimer.start(2000)
    }
    return false
  }

  /**
   * Any running options animation is cancelled first, and the new one starts from the current
   * alpha and offset, so an interrupted fade continues without a jump. Hiding slides the view down
   * by its own height. The delayed variant waits 300 ms.
   */
  private fun animateOptions(show: Boolean, delayed: Boolean) {
    val view = optionsView ?: return
    if (optionsAnimator != null) {
      optionsAnimator?.cancel()
    }

    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", view.alpha, if (show) 1f else 0f),
      ObjectAnimator.ofFloat(view, "translationY",
        view.translationY,
        if (!show) view.height.toFloat() else 0f)
    )
    animatorSet.addListener(HideViewsListener(view))
    if (delayed) {
      animatorSet.startDelay = 300
    }
    animatorSet.start()

    optionsAnimator = animatorSet
  }

  /**
   * Uses the same cancel-and-continue pattern as animateOptions for the intensity slider.
   */
  private fun animateSeekSlider(show: Boolean) {
    val seekSlider = seekSlider ?: return

    if (seekAnimator != null) {
      seekAnimator?.cancel()
    }

    val animatorSet = AnimatorSet()

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.alpha, if (show) 1f else 0f),
      ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.translationY,
        if (!show) seekSlider.height.toFloat() else 0f)
    )

    if (show) {
      val location = IntArray(2)
      seekSlider.getLocationOnScreen(location)
      // Subtracting translationY gives the slider's resting top. For example, a slider at screen y
      // 1500 that is still 120 px offset reports 1380. Passing -1 when hiding signals that nothing
      // overlaps.
      updateStageOverlapping((location[1] - seekSlider.translationY).toInt())
    } else {
      updateStageOverlapping(-1)
    }

    animatorSet.addListener(HideViewsListener(seekSlider))
    animatorSet.start()

    seekAnimator = animatorSet
  }

  /**
   * The timer event is not inspected; any timeout hides the options after the 300 ms delay.
   */
  private fun onHideTimeout(e: Enum<*>) {
    animateOptions(false, true)
  }

  override fun createShowAnimator(panelView: View) = AnimatorSet().apply {
    playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY",
        (overlayList ?: panelView).height.toFloat(), 0f))
    addListener(AnimatorEndListener(panelView))
    // The show animation runs instantly when the menu's current tool id is the overlay tool, and
    // otherwise takes 300 ms.
    duration = if (stateHandler[UiStateMenu::class].currentToolId == "imgly_tool_overlay") 0 else 300
  }


  open fun selectOverlay(entity: OverlayItem) {
    val asset = entity.getData(assetConfig.getConfigMap(OverlayAsset::class.java)) as OverlayAsset?

    if (asset == null) {
      // Without asset data the selection is abandoned and the settings stay unchanged.
      Toast.makeText(ApplicationHolder.getAppContext(), "Missing asset data for ${entity.getIdentifier()}", Toast.LENGTH_LONG).show()
      return
    }

    if ("imgly_overlay_none" == entity.getIdentifier()) {
      // The empty overlay keeps the current blend mode
    } else if (asset.id == overlaySettings.getOverlayAsset().id) {
      // Selecting the active overlay again switches to the next blend mode
      blendModeAdapter?.let {
        // Wraps to the first blend mode after the last. With 5 modes and index 4 selected, next is
        // 5, which is above max 4, so index 0 is chosen.
        val next = it.getSelectedIndex() + 1
        val max = it.getEntityCount() - 1
        val dsi = it.getEntityAt(if (next > max) 0 else next)

        if (dsi is BlendModeItem) {
          overlaySettings.setBlendMode(dsi.blendMode)
        }
      }
    } else {
      // A newly chosen overlay starts with its own default blend mode.
      overlaySettings.setBlendMode(asset.getDefaultBlendMode())
    }

    overlaySettings.setOverlayAsset(asset)
    // The intensity resets to the asset default on every selection, including a reselection of the
    // active overlay.
    overlaySettings.setIntensity(asset.getDefaultIntensity())
    overlaySettings.acceptChanges()
    overlayList?.scrollToEntity(entity)
    // Brings the blend-mode list and the slider in line with the settings just committed.
    updateBlendModeSelection()

    if ("imgly_overlay_none" == entity.getIdentifier()) {
      animateSeekSlider(false)
      animateOptions(false, false)
    } else {
      animateSeekSlider(true)
      animateOptions(true, false)
      if (autoHideEnabled) {
        hideTimer.start(2000)
      }
    }
  }

  protected open fun updateBlendModeSelection() {
    val list = blendModeList
    val adapter = blendModeAdapter

    if (list != null && adapter != null) {
      // Every entry is cast to BlendModeItem, and a non-matching list yields null, which is passed
      // to setSelection.
      val dsi = uiConfigOverlay.blendModeList.firstOrNull {
        (it as BlendModeItem).blendMode == overlaySettings.getBlendMode()
      }

      adapter.setSelection(dsi)
      list.scrollToIndex(adapter.getSelectedIndex(), true)
    }
    seekSlider?.setValue(overlaySettings.getIntensity())
  }

  override fun onSeekEnd(bar: SeekSlider, value: Float) {}

  /**
   * Each slider movement commits immediately, so the preview follows the drag.
   */
  override fun onSeekChanged(bar: SeekSlider, value: Float) {
    overlaySettings.setIntensity(value)
    overlaySettings.acceptChanges()
  }

  override fun getHistorySettings() = arrayOf(OverlaySettings::class.java)

  override fun getLayoutResource() = OverlayToolPanel.layoutResource

  /**
   * Both adapters are created and given their selections before they are attached to the lists,
   * because jumpToIndex reads the selected index.
   */
  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    optionsView = panelView.findViewById(OverlayViewIds.optionsView)
    seekSlider = panelView.findViewById(OverlayViewIds.seekSlider)
    overlayList = panelView.findViewById(ResourceIds.optionList)
    blendModeList = panelView.findViewById(OverlayViewIds.blendModeList)

    overlayAdapter = ItemListAdapter().apply {
      setData(uiConfigOverlay.overlayList)
      setOnItemClickListener { onOverlaySelected(it) }
      setSelection(uiConfigOverlay.overlayList.findById(overlaySettings.getOverlayAsset().id))
    }


    blendModeAdapter = ItemListAdapter().apply {
      setData(uiConfigOverlay.blendModeList)
      setOnItemClickListener { onBlendModeSelected(it) }
      setSelection(uiConfigOverlay.blendModeList.firstOrNull {
        (it as BlendModeItem).blendMode == overlaySettings.getBlendMode()
      })
    }

    overlayList?.apply {
      adapter = overlayAdapter
      jumpToIndex(overlayAdapter!!.getSelectedIndex())
    }

    blendModeList?.apply {
      adapter = blendModeAdapter
      jumpToIndex(blendModeAdapter!!.getSelectedIndex())

      setOnTouchListener { view: View, event: MotionEvent ->
        onListTouch(view, event)
      }
    }

    seekSlider?.apply {
      setRange(0f, 1f)
      setSteps(255)
      setValue(overlaySettings.getIntensity())
      setOnSeekBarChangeListener(this@OverlayToolPanel)
      // The slider starts pushed down by its height, so the show animation slides it into place.
      translationY = height.toFloat()
    }

    // The slider and options appear only when an overlay other than NONE is active.
    animateSeekSlider(OverlayAsset.NONE != overlaySettings.getOverlayAsset())
    animateOptions(OverlayAsset.NONE != overlaySettings.getOverlayAsset(), false)
  }

  override fun onDetached() {
    optionsAnimator?.cancel()
    seekAnimator?.cancel()
    // With optionsView cleared, later animateOptions calls, such as from a pending timer, return
    // early.
    optionsView = null
  }

  /**
   * Mirrors the show animator, with a fixed 300 ms duration.
   */
  override fun createExitAnimator(panelView: View) = AnimatorSet().apply {
    playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f,
        (overlayList ?: panelView).height.toFloat())
    )
    addListener(AnimatorEndListener(panelView))
    duration = 300
  }

  companion object {
    private val layoutResource = OverlayLayouts.toolPanel

    /**
     * A mutable static shared by all panels; setting it false stops the auto-hide timer from
     * starting.
     */
    @JvmField
    var autoHideEnabled = true
  }
}
