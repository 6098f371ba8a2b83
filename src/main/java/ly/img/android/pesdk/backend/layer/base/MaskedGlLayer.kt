package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20

import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.opengl.canvas.GlShapeBuilder
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import render.RenderRequest

/**
 * Layer which draws the given texture, when the preview flag is set, before its own [onDrawLayer].
 *
 * @param stateHandler The attached state handler
 */
abstract class MaskedGlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

  private var drawIncomplete = false
  private var needBlocksInit = true
  private var needSetup = true

  private var glLayerShape: GlShapeBuilder? = null

  private var programLayerDraw: GlProgramShapeDraw? = null
  private var glContextDestroyDetector: GlContextBase? = null

  /**
   * Abstract here; glDrawLayer in this class never calls it.
   */
  abstract fun isDrawable(): Boolean

  override fun glSetup(): Boolean {
    glLayerShape = GlShapeBuilder(GlShapeBuilder.builder, true)
    programLayerDraw = GlProgramShapeDraw()
    return true
  }

  /**
   * Uses the same lazy setup and context loss recovery as GlDrawLayer, but draws the given texture
   * before onDrawLayer.
   */
  fun glDrawLayer(requested: RenderRequest, texture: GlTexture?): Boolean {
    drawIncomplete = false
    if (needBlocksInit) {
      needBlocksInit = false
      needSetup = true
      glContextDestroyDetector = object : GlContextBase() {
        override fun onRebound() {
          super.onRebound()
          setNeedBlocksInit(true)
          setNeedSetup(true)
        }

        override fun onRelease() {
          // on destroy blocks have to be rebuilt aka lazy go back into a uninitiated state
          setNeedBlocksInit(true)
          setNeedSetup(true)
        }
      }

      // We take this opportunity to init registered blocks in this class
      for (block in setupBlocks) block.initialize()
    }

    // needSetup will be true if glContext was invalidated or the last setup failed
    if (needSetup) {
      // A failed setup leaves needSetup true, so the next draw tries again.
      needSetup = !glSetup()
    }

    // Setup failed, try again with the next render request
    if (needSetup) return false

    // Draw the given texture first when the preview flag is set
    if (showState.hasFlag(16) && texture != null) {
      glLayerShape!!.bindProgram(programLayerDraw!!)
      programLayerDraw!!.useTexture(texture)
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
      glLayerShape!!.unbind()
    }

    // Runs even when the preview draw is skipped; texture may be null.
    onDrawLayer(requested, texture)

    return !drawIncomplete
  }

  abstract protected fun onDrawLayer(requested: RenderRequest, texture: GlTexture?)

  //region: setter
  private fun setNeedBlocksInit(needBlocksInit: Boolean) {
    this.needBlocksInit = needBlocksInit
  }

  private fun setNeedSetup(needSetup: Boolean) {
    this.needSetup = needSetup
  }
  //endregion
}
