package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas

import androidx.annotation.Keep

import app.license.AppContextHolder

import binding.StateBindable

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.UiDrawer

/**
 * Base for layers bound to a StateHandler; tracks attached and enabled state separately.
 */
abstract class LayerBase @Keep constructor(stateHandler: StateHandler) : UiDrawer,
  LayerCallbacks, StateBindable {
  /** Defines if the layer will draw to a UI Canvas */
  override var willDrawUi = false
  /**
   * Guards onAttached and onDetached, so repeated calls register or unregister callbacks only
   * once.
   */
  protected var isAttached = false
  protected var isEnabled = false
  /** The current state handler, used to get the state objects */
  override var stateHandler: StateHandler = stateHandler

  /** The EditorShowState is a shortcut to the showState in the stateHandler. */
  protected val showState: EditorShowState by lazy {
    this.stateHandler.getOrCreate(EditorShowState::class.java)
  }

  /** The pixel per density for the current display */
  protected var uiDensity: Float = AppContextHolder.getAppResource().displayMetrics.density

  fun postInvalidateUi() {
    showState.invalidateUi()
  }

  override fun onActivated() {
    isEnabled = true
  }

  /**
   * Returns true only on the first attach; later calls do nothing until onDetached runs.
   */
  override fun onAttached(): Boolean {
    if (!isAttached) {
      isAttached = true
      onAttachedToUI(stateHandler)
      // Registered after onAttachedToUI, so subclass setup is done before state callbacks can
      // arrive.
      stateHandler.registerCallbacks(this)
      return true
    }
    return false
  }

  override fun onDeactivated() {
    isEnabled = false
  }

  override fun onDetached(): Boolean {
    if (isAttached) {
      isAttached = false
      // Callbacks are unregistered before onDetachedFromUI, the reverse of the attach order.
      stateHandler.unregisterCallbacks(this)
      onDetachedFromUI(stateHandler)
      return true
    }

    return false
  }

  override fun onDrawUI(canvas: Canvas) {}
  override fun onSizeChanged(width: Int, height: Int) {}

  @Keep
  protected open fun onAttachedToUI(stateHandler: StateHandler) {
  }

  @Keep
  protected open fun onDetachedFromUI(stateHandler: StateHandler) {
  }

}
