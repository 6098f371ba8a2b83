/*
 * Draws one textured quad, clipped to the current crop area, for each render request. glSetup
 * builds the clip canvas, the shape, a texture filled from a 512x512 bitmap, and the draw program.
 * GlDrawLayer calls glSetup before it calls onDrawLayer, so every lateinit GL field is set by the
 * time drawing starts. onDrawLayer clips to the crop and fits a rect into it. It then maps that
 * rect's corners into the render region and draws the quad as a triangle strip.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20

import app.license.AppContextHolder

import ly.img.android.opengl.textures.GlImageTexture

import ly.img.android.opengl.programs.GlProgramShapeDraw

import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.canvas.GlShapeBuilder
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchGesture

import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import render.RenderRequest

internal class TransformPreviewLayer(stateHandler: StateHandler) : GlDrawLayer(stateHandler) {

  private lateinit var layerShape: GlShape
  private lateinit var scissor: GlCanvas

  private lateinit var texture: GlImageTexture
  private lateinit var programLayerDraw: GlProgramShapeDraw

  /**
   * Texture coordinates for the four strip vertices, stored as x,y pairs.
   */
  private val quadVertices = floatArrayOf(
    0f, 0f,
    0f, 1f,
    1f, 0f,
    1f, 1f)

  /**
   * Eight floats hold the four corner points as x,y pairs.
   */
  private val layerVertices = FloatArray(8)
  private val transformedPoints = FloatArray(8)

  private val imageRect = Rect()
  private val imageRectF = RectF()

  private lateinit var transformSettings: TransformSettings

  init {
    transformSettings = stateHandler.getOrCreate(TransformSettings::class.java)
    // Drawing happens only in GL, so no UI canvas invalidation is posted from render().
    willDrawUi = false
  }

  /**
   * Needs texture to be assigned first, so it must run after the GlImageTexture is created in
   * glSetup.
   */
  private fun uploadBlankTexture() {
    val rect = MultiRect.obtain(0, 0, 512, 512)
    val bitmap = AppContextHolder.drawIntoBitmap(
      Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888),
      rect,
      0f,
      0f
    )
    rect.recycle2()
    texture.upload(bitmap)
  }

  /**
   * The caller owns the returned MultiRect and must call recycle2 on it, as onDrawLayer does.
   */
  fun createCenteredRect(contextRect: RectF): MultiRect {
    return MultiRect.generateCenteredRect(MultiRect.obtain(), 512.0, 512.0, contextRect.width().toDouble(), contextRect.height().toDouble(), false).centerAt(contextRect.centerX(), contextRect.centerY())
  }

  /**
   * Always returns true, so the setup runs only once per GL context.
   */
  override fun glSetup(): Boolean {
    scissor = GlCanvas()

    layerShape = GlShape(GlShapeBuilder.builder, false)

    texture = GlImageTexture()
    texture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

    uploadBlankTexture()

    programLayerDraw = GlProgramShapeDraw()
    return true
  }

  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
    imageRectF.set(rect)
  }

  override fun doRespondOnClick(event: TouchGesture): Boolean {
    return false
  }

  override fun onMotionEvent(event: TouchGesture) {
  }

  override fun onDrawLayer(requested: RenderRequest) {

    val crop = transformSettings.getCropRectInTransformation(requested.currentTransformation)

    val screenRect = requested.region
    // Clipping stays active until scissor.end() at the close of onDrawLayer.
    scissor
      .setRegion(crop, screenRect)
      .begin()

    val imageOnCrop = createCenteredRect(crop)
    imageOnCrop.getCornerPoints(transformedPoints)
    imageOnCrop.recycle2()

    crop.recycle2()

    val transformation = TransformMatrix.obtain()
    requested.currentTransformation
    transformation.mapPoints(transformedPoints)
    transformation.recycle()

    // The copy is taken before mapping, because the two arrays are mapped to the region in
    // different ways.
    System.arraycopy(transformedPoints, 0, layerVertices, 0, 8)
    GlShapeBuilder.mapPointsToRegion(transformedPoints, requested.region)
    GlShapeBuilder.mapVerticesToRegion(layerVertices, requested.region)

    layerShape.updateVertices(layerVertices, quadVertices, transformedPoints)

    layerShape.bindProgram(programLayerDraw)
    programLayerDraw.useTexture(texture)
    // Four vertices drawn as a triangle strip make one quad.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    layerShape.unbind()

    scissor.end()
  }

  override fun render() {
    super.render()
  }

  override fun isRelativeToCrop() = false
}
