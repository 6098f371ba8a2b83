/*
 * Draws the shared preview texture from RoxLoadOperation into a texture view, with the current
 * filter applied. LUT filters go through a 3D lookup pass that reads a bitmap uploaded into
 * lutTexture. Duotone filters go through a dark/light colour pass, and any other filter is copied
 * unchanged. The GL rectangle, programs and texture are built through SetupInit delegates.
 * setFilter and shouldRenderFrame raise filterChanged, and drawFrame clears it when it uploads the
 * LUT bitmap. Each frame posts the next render request while the view is attached, so drawing
 * repeats continuously.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectDefaults
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.BaseTextureView
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.programs.GlProgram3DLut
import ly.img.android.opengl.programs.GlProgramDuoTone
import ly.img.android.opengl.textures.GlImageTexture

open class FilterPreviewView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyle: Int = 0
) : BaseTextureView(context, attributeSet, defStyle) {

  private var filter: FilterAsset? = null

  private val shape by SetupInit { GlRect(GlRectDefaults.FULL, true) }

  private val lutProgram: GlProgram3DLut by SetupInit { GlProgram3DLut() }
  private val duoToneProgram: GlProgramDuoTone by SetupInit { GlProgramDuoTone() }
  private val shapeDrawProgram: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }
  private val lutTexture by SetupInit { GlImageTexture().apply { setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }

  // Set when the LUT bitmap has to be uploaded again on the next frame
  private var filterChanged = AtomicBoolean(false)

  /**
   * Raises the upload flag on every call, so the next LUT frame uploads the bitmap again.
   */
  override fun shouldRenderFrame(): Boolean {
    filterChanged.set(true)
    return true
  }

  override fun drawFrame() {
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    // A local copy allows the smart casts below and keeps one filter for the whole frame, even if
    // setFilter replaces the field meanwhile.
    val filter = filter
    val frameBuffer = RoxLoadOperation.previewTexture

    // Without a preview texture the frame stays the plain black clear.
    if (frameBuffer != null) {
      if (filter is LutColorFilterAsset) {
        // The flag is read and cleared in one atomic step, so a set that arrives after this check
        // is kept for the next frame.
        if (filterChanged.compareAndSet(true, false)) {
          lutTexture.setBitmap(filter.getLutBitmap())
        }
        lutProgram.useExternalTexture(frameBuffer.isExternalTexture())
        shape.enable(lutProgram)
        lutProgram.setLutTexture(lutTexture)

        lutProgram.setColumnCount(filter.columnCount)
        lutProgram.setCubeSize(filter.cubeSize)
        // The preview always applies the LUT at full strength.
        lutProgram.setIntensity(1f)
        lutProgram.setTextureSize(filter.textureSize)

        lutProgram.setImageTexture(frameBuffer)
        shape.draw()
        shape.disable()
      } else if (filter is DuotoneFilterAsset) {
        duoToneProgram.useExternalTexture(frameBuffer.isExternalTexture())
        shape.enable(duoToneProgram)

        duoToneProgram.setIntensity(0f)
        duoToneProgram.setImageTexture(frameBuffer)
        duoToneProgram.setDarkColor(filter.colorDark)
        duoToneProgram.setLightColor(filter.colorLight)

        shape.draw()
        shape.disable()
      } else {
        shapeDrawProgram.useExternalTexture(frameBuffer.isExternalTexture())
        shape.enable(shapeDrawProgram)
        shapeDrawProgram.setImageTexture(frameBuffer)
        shape.draw()
        shape.disable()
      }
    }

    // Keep redrawing while the view is attached
    if (isAttached()) {
      // Queuing the request through post keeps the render loop running after this frame returns.
      post { requestRender() }
    }
  }

  /**
   * Does not request a render itself; the next frame of the continuous loop picks up the new
   * filter.
   */
  open fun setFilter(filter: FilterAsset) {
    this.filter = filter
    filterChanged.set(true)
  }
}
