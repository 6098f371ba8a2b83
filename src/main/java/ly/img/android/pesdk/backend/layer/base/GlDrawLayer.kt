package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import render.RenderRequest

/**
 * A layer will act as a drawable object which can be attached in the showState of the state handler.
 *
 * The GL drawing of this layer is done in [onDrawLayer], after [glSetup] was successfully done.
 */
abstract class GlDrawLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
  /** Set by [flagAsIncomplete] when the current draw could not be completed. */
  private var isIncomplete = false
  /**
   * Starts true so the first glDrawLayer creates the context detector and initializes the
   * SetupInit blocks.
   */
  private var needBlocksInit = true
  /**
   * True as long as [glSetup] has not been done successfully for the current GL context.
   *
   * @see GlDrawLayer.glSetup()
   */
  protected var needSetup = true
  /**
   * This [GlContextBase] gets notified when the GL context was released or rebound, so the setup is done again
   */
  private var glContextDestroyDetectionDummy: GlContextBase? = null

  protected open fun afterGlSetupDone() {}

  /**
   * Triggers a GL Draw Call for this layer
   *
   * The drawing has to be completed in the method [onDrawLayer]
   *
   * @see GlDrawLayer.flagAsIncomplete
   * @see GlDrawLayer.isIncomplete
   */
  @Throws(InterruptedException::class)
  fun glDrawLayer(requested: RenderRequest): Boolean {
    isIncomplete = false
    if (needBlocksInit) {
      needBlocksInit = false
      needSetup = true
      // Kept in a field only so the context callbacks stay alive as long as the layer does.
      glContextDestroyDetectionDummy = object : GlContextBase() {
        override fun onRebound() {
          super.onRebound()
          this@GlDrawLayer.needBlocksInit = true
          this@GlDrawLayer.needSetup = true
          // Flags are set before onRebound, so subclasses see the setup as pending.
          this@GlDrawLayer.onRebound()
        }

        override fun onRelease() {
          // on destroy blocks have to be rebuilt aka lazy go back into a uninitiated state
          this@GlDrawLayer.needBlocksInit = true
          this@GlDrawLayer.needSetup = true
        }
      }

      // We take this opportunity to init registered blocks in this class
      for (block in setupBlocks) block.initialize()
    }

    // needSetup will be true if glContext was invalidated or the last setup failed
    if (needSetup) {
      // glSetup runs again on every draw until it returns true; afterGlSetupDone runs only after a
      // successful setup.
      val done = glSetup()
      needSetup = !done
      if (done) afterGlSetupDone()
    }

    // Setup failed, try again with the next render request
    if (needSetup) return false

    if (shouldDrawLayer()) {
      onDrawLayer(requested)
    }

    // False when onDrawLayer called flagAsIncomplete during this draw, or when setup failed
    // earlier.
    return !isIncomplete
  }

  open protected fun shouldDrawLayer() = true

  /**
   * Will be called when the openGl context was rebound
   */
  open fun onRebound() {}

  /**
   * Draws this layer. Will only be called after [glSetup] was successfully done.
   *
   * To trigger a draw invalidation use [render] to post a update
   * into the glThread
   */
  @Throws(InterruptedException::class)
  protected abstract fun onDrawLayer(requested: RenderRequest)

  /**
   * To mark this layer as something needs to be processed or inited because
   * the layer relies on something that is asynchronous done.
   *
   * For example:
   * * When you need a high resolution bitmap which has to be processed.
   */
  fun flagAsIncomplete() {
    isIncomplete = true
  }

  /**
   * Returns whether all gl objects are initialized
   */
  fun isSetupDone() = !needSetup

  /**
   * Returns whether the last draw was flagged as incomplete.
   */
  fun isIncomplete() = isIncomplete

  /**
   * Queues a render right away so the layer draws as soon as it is enabled.
   */
  override fun onActivated() {
    super.onActivated()
    // By trigger it here the sync will start soon as possible
    render()
  }

  override fun onDeactivated() {
    super.onDeactivated()
    // Renders again so the disabled state shows up on screen.
    render()
  }

  /** Drops the context detection dummy when this object became unreachable */
  protected fun finalize() {
    glContextDestroyDetectionDummy = null
  }
}
