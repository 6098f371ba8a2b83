/*
 * Applies a focus blur (radial, linear, mirrored or gaussian) to a rendered source image on the
 * GPU, or passes the source through unchanged when the focus mode is NO_FOCUS. doOperation copies
 * the image rect into screenRect, then calls prepareMipMaps. That method renders the requested
 * source into padded, downscaled levels of sourceVirtualMipMapTexture. One of four apply methods
 * then takes over. Each sets up its blur program, renders every level of
 * preStepVirtualMipMapTexture from the source mip map, and then renders the pre step texture into
 * frameBufferTexture, which doOperation returns. All textures, screenRect and cornerPoints are
 * fields reused on every call, so the steps must run in this order.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_LINEAR_MIPMAP_LINEAR
import android.opengl.GLES20.GL_LINEAR_MIPMAP_NEAREST
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.opengl.programs.GlProgramGaussianBlur
import ly.img.android.opengl.programs.GlProgramLinearBlur
import ly.img.android.opengl.programs.GlProgramMirroredBlur
import ly.img.android.opengl.programs.GlProgramRadialBlur
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import ly.img.android.pesdk.utils.FocusGeometry
import render.PooledRect
import render.RenderRequest
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * Each blur program and texture field comes from a SetupInit delegate. The state models are
 * fetched through lazy delegates, so stateHandler is queried only on first access.
 */
open class RoxFocusOperation : RoxGlOperation() {
  /**
   * Returned unchanged by estimatedMemoryConsumptionFactor.
   */
  private val memoryConsumptionFactor = 2f
  /**
   * Each blur program serves one focus mode. Its uniforms are set once per apply call and then
   * kept for both the pre step and the final pass.
   */
  private val radialBlurProgram: GlProgramRadialBlur by SetupInit { GlProgramRadialBlur() }
  private val linearBlurProgram: GlProgramLinearBlur by SetupInit { GlProgramLinearBlur() }
  private val mirroredBlurProgram: GlProgramMirroredBlur by SetupInit { GlProgramMirroredBlur() }
  private val gaussianBlurProgram: GlProgramGaussianBlur by SetupInit { GlProgramGaussianBlur() }
  /**
   * Filled by prepareMipMaps with one padded, downscaled copy of the requested source per level.
   * Every apply method reads it as the input of its per-level pre step passes.
   */
  private val sourceVirtualMipMapTexture: GlVirtualMipMapTexture by SetupInit {
    GlVirtualMipMapTexture()
  }
  /**
   * Written level by level by the pre step loop of each apply method and read as the input of the
   * final pass. It is always overwritten before it is read.
   */
  private val preStepVirtualMipMapTexture: GlVirtualMipMapTexture by SetupInit {
    GlVirtualMipMapTexture()
  }
  /**
   * Holds the result of the final pass. prepareMipMaps resizes it on every call. doOperation
   * returns this same field each time, so a caller gets the reused texture, not a new one.
   */
  private val frameBufferTexture: GlFrameBufferTexture by SetupInit { GlFrameBufferTexture() }
  /**
   * Each state model is looked up once on first use and then cached for the life of the operation.
   */
  private val showStateLazy: Lazy<EditorShowState> =
    lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val focusSettingsLazy: Lazy<FocusSettings> =
    lazy { stateHandler.getStateModel(FocusSettings::class.java) }
  private val transformSettingsLazy: Lazy<TransformSettings> =
    lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val showState: EditorShowState
    get() = showStateLazy.value
  private val focusSettings: FocusSettings
    get() = focusSettingsLazy.value
  private val transformSettings: TransformSettings
    get() = transformSettingsLazy.value

  /**
   * Scratch pair of points (x0, y0, x1, y1) shared by applyLinearBlur and applyMirroredBlur. Each
   * call rewrites all four values before use, so its contents only have meaning within one call.
   */
  private val cornerPoints = floatArrayOf(0f, 0f, 0f, 0f)

  /**
   * Obtained once and kept for the life of the operation. Its size feeds the blur radius, the
   * startLevel chosen in prepareMipMaps and every setVertexRegion call.
   */
  private val screenRect: MultiRect = MultiRect.obtain()
  override fun doOperation(requested: RenderRequest): GlTexture {
    val focusMode = focusSettings.focusMode

    // Without focus, no mip maps are built. A pooled copy of the request is used to fetch the
    // source, recycled, and the source texture is returned as is.
    if (focusMode == FocusSettings.MODE.NO_FOCUS) {
      val request = PooledRect.obtain(requested)
      val source = requestSourceAsTexture(request)
      request.recycle()
      return source
    }

    // The level count of the mip maps depends on the screen rect, so it is set first.
    screenRect.set(showState.imageRectF)

    // This call must come before any apply method. The apply methods read width, height,
    // sampleRadius and startLevel from sourceVirtualMipMapTexture, and this call also sizes
    // frameBufferTexture.
    prepareMipMaps(requested)

    // The geometry is sized from the transformation and the screen rect truncated to whole pixels.
    // The transformation goes back to its pool right after updateSize and is not used again here.
    val controller = FocusGeometry.create()
    val transformation = transformSettings.transformation
    controller.updateSize(transformation, screenRect.width().toInt(), screenRect.height().toInt())
    transformation.recycle()

    val focusX = focusSettings.focusX
    val focusY = focusSettings.focusY
    // The clamped radii are used here, not the raw ones, so FocusGeometry only ever receives the
    // clamped range.
    val innerRadius = focusSettings.clampedInnerRadius
    val outerRadius = focusSettings.clampedOuterRadius
    val rotation = focusSettings.focusAngle
    controller.setFocusValues(focusX, focusY, innerRadius, outerRadius, rotation)

    // For example, a 1080 x 1920 screenRect gives 1080 / 20 = 54. With focusSettings.intensity at 0.5
    // the radius is 1 + 54 * 0.5 = 28. The leading 1 keeps the radius at 1 or more when the intensity is 0.
    val smallHalfSide = min(screenRect.width(), screenRect.height()) / 20
    val radius = 1 + smallHalfSide * focusSettings.intensity

    // Only the gaussian mode ignores the focus geometry. The other three read centre, radii and,
    // for linear and mirrored, the rotation from the controller.
    when (focusMode) {
      FocusSettings.MODE.RADIAL -> applyRadialBlur(radius, requested.region, controller)
      FocusSettings.MODE.LINEAR -> applyLinearBlur(radius, requested.region, controller)
      FocusSettings.MODE.MIRRORED -> applyMirroredBlur(radius, requested.region, controller)
      FocusSettings.MODE.GAUSSIAN -> applyGaussianBlur(radius, requested.region)
      // focusMode is a local value and NO_FOCUS already returned above, so this branch only keeps
      // the when exhaustive.
      FocusSettings.MODE.NO_FOCUS -> throw IllegalStateException()
    }
    // Every blur branch writes its final pass into this field.
    return frameBufferTexture
  }

  /**
   * Runs two passes with one program. First, each level of preStepVirtualMipMapTexture is rendered
   * from the source mip map, using the level's border fractions as offset and (0.5, 0.5) as delta.
   * Then preStepVirtualMipMapTexture is rendered into frameBufferTexture. The vertex region,
   * texture size and blur radius are set once at the top and apply to both passes.
   */
  protected fun applyGaussianBlur(radius: Float, regionRect: MultiRect) {
    val program = gaussianBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    program.useProgram()
    // Maps the requested region, given in screenRect space, onto the source mip map size, so only
    // the requested part of the image is drawn.
    program.setVertexRegion(
        regionRect, screenRect, sourceMipMapTexture.width,
        sourceMipMapTexture.height
    )
    program.setTexSize(
        sourceMipMapTexture.width.toFloat(),
        sourceMipMapTexture.height.toFloat()
    )
    program.setBlurRadius(radius)

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    // The pre step copies size, sample radius and startLevel from the source mip map. With the
    // same formulas below, it gets exactly the level count and level sizes prepareMipMaps
    // produced, so each level maps one to one.
    val width = sourceMipMapTexture.width
    val height = sourceMipMapTexture.height
    val sampleRadius = sourceMipMapTexture.sampleRadius
    val startLevel = sourceMipMapTexture.startLevel
    sourceMipMapTexture2.sampleRadius = sampleRadius
    sourceMipMapTexture2.startLevel = startLevel

    // The level count grows with log2 of the padded long side over half of GlTexture.maxTextureSize(). For example,
    // with startLevel 3, sampleRadius 5, a 4000 x 3000 source and GlTexture.maxTextureSize() at 2048: (8 * 5 +
    // 4000) / 1024 ≈ 3.95, log2 ≈ 1.98, ceil 2, plus 1 gives 3 levels. The coerceAtLeast(1.0)
    // keeps log2 at 0 or more, so at least one level is requested.
    val maxLevel = ceil(
        log2(
            (((1 shl startLevel) * sampleRadius + max(
                width,
                height
            )) / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0)
        )
    ).toInt() + 1
    // The cap of 8 matches the 8 slots of 4 ints in getLodRects() that are written below. A larger count
    // would index past slot 7.
    sourceMipMapTexture2.levelCount = 8.coerceAtMost(maxLevel)

    sourceMipMapTexture2.width = width
    sourceMipMapTexture2.height = height
    val minimalLevelCount = sourceMipMapTexture2.levelCount
    // For example, startLevel 4 with levelCount 2 gives true. Only the last level, i = 1, is then
    // treated as virtual.
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.levelCount - 1
      // Continuing that example with sampleRadius 5: level 0 keeps radius 5 (extend 10), while the
      // virtual level 1 gets (1 shl 3) * 5 = 40 (extend 80).
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      // For example, width 1000 at level 1 (pow 2) with extend 10 gives 510. coerceAtLeast(1)
      // keeps a level at least one pixel wide even for a zero-sized source.
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      // Slot layout in getLodRects(), 4 ints per level: width, height, sample radius, total border.
      sourceMipMapTexture2.getLodRects()[i * 4] = sWidth
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.levels[i]
      // The single-level check comes first, so a lone level gets GL_LINEAR_MIPMAP_LINEAR even when
      // it is also the virtual one.
      when {
        sourceMipMapTexture2.levelCount == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      // This is the same level object as frameBufferTex above. It is resized before recording so
      // the pass renders at the new size.
      val frameBuffer = sourceMipMapTexture2.levels[i]
      frameBuffer.changeSize(sWidth, sHeight)
      try {
        frameBuffer.startRecord(true, 0)
        // The pooled LodRect describes this level: size, borders in full-resolution pixels (radius
        // times pow), and borders as fractions of the level size. For example, radius 5 at level 1
        // in a 510-wide level gives borderLeft 10 and relativeLeft 5 / 510 ≈ 0.0098.
        val obtainRect = GlVirtualMipMapTexture.LodRect.obtain()
        obtainRect.width = sWidth
        obtainRect.height = sHeight
        obtainRect.borderLeft = sampleRadius2 * pow
        obtainRect.borderTop = sampleRadius2 * pow
        obtainRect.borderRight = sampleRadius2 * pow
        obtainRect.borderBottom = sampleRadius2 * pow
        obtainRect.sample = pow

        obtainRect.relativeTop = sampleRadius2.toFloat() / sHeight
        obtainRect.relativeLeft = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeRight = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeBottom = sampleRadius2.toFloat() / sHeight

        program.setOffset(
            obtainRect.relativeLeft, obtainRect.relativeTop,
            obtainRect.relativeRight, obtainRect.relativeBottom
        )
        program.setDelta(0.5f, 0.5f)

        // The per-level passes read the source mip map built by prepareMipMaps, not the pre step
        // texture they write.
        program.setInputTexture(sourceVirtualMipMapTexture)

        program.blitToViewPort()
        obtainRect.recycle()
      } catch (e: Exception) {
        // A failure is printed and the loop moves on to the next level. finally still stops
        // recording, so the next level can start its own record.
        e.printStackTrace()
      } finally {
        frameBuffer.stopRecord()
      }
    }
    // Slots from the last real level up to 8 are filled with copies of that level, so any index
    // from 0 to 7 reads valid values. This relies on levelCount being at least 1.
    for (i in sourceMipMapTexture2.levelCount until 8) {
      sourceMipMapTexture2.getLodRects()[i * 4] = sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4]
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 1]
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 2]
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 3]
    }
    ///////////////////////////////////////////////
    // Render step
    val sourceFrameBuffer = frameBufferTexture
    try {
      sourceFrameBuffer.startRecord(true, 0)
      // Unlike the per-level passes, the final pass passes zeros to setOffset and -0.5 as the first setDelta
      // argument, and it samples the pre step texture.
      program.setOffset(0f, 0f, 0f, 0f)
      program.setInputTexture(sourceMipMapTexture2)
      program.setDelta(-0.5f, 0.5f)
      program.blitToViewPort()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.stopRecord()
    }
  }

  /**
   * Only delegates to the base class and adds no behaviour.
   */
  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  /**
   * Builds two points: the focus centre, and a point yStripesSize above it, both rotated about the
   * centre by the focus angle. The pair is passed as start and end position. The two-pass pre step
   * and final render are the same as in applyGaussianBlur.
   */
  protected fun applyLinearBlur(
    radius: Float, regionRect: MultiRect,
    scaleContext: FocusGeometry
  ) {
    val centerX = scaleContext.centerX()
    val centerY = scaleContext.centerY()
    val angle = scaleContext.rotation()
    // The distance between the two radii, outerRadius() minus innerRadius(), sets how far the second point lies from
    // the center.
    val yStripesSize = scaleContext.outerRadius() - scaleContext.innerRadius()

    // For example, centre (500, 500) with radii 100 and 300 gives (500, 500) and (500, 300) before
    // rotation. A rotation of 0 leaves them unchanged.
    val deltaP = cornerPoints
    deltaP[0] = centerX
    deltaP[1] = centerY
    deltaP[2] = centerX
    deltaP[3] = centerY - yStripesSize
    // mapPoints writes the rotated coordinates back into deltaP in place. The pooled matrix is
    // recycled straight after.
    val transformMatrix = TransformMatrix.obtain()
    transformMatrix.setRotate(angle, centerX, centerY)
    transformMatrix.mapPoints(deltaP)
    transformMatrix.recycle()

    val program = linearBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    program.useProgram()
    program.setVertexRegion(
        regionRect, screenRect, sourceMipMapTexture.width,
        sourceMipMapTexture.height
    )
    program.setTexSize(
        sourceMipMapTexture.width.toFloat(),
        sourceMipMapTexture.height.toFloat()
    )
    program.setBlurRadius(radius)
    // deltaP must already hold the rotated points here, so the rotation above has to come before
    // these setters.
    program.setStartPosition(deltaP[0], deltaP[1])
    program.setEndPosition(deltaP[2], deltaP[3])

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    val width = sourceMipMapTexture.width
    val height = sourceMipMapTexture.height
    val sampleRadius = sourceMipMapTexture.sampleRadius
    val startLevel = sourceMipMapTexture.startLevel
    sourceMipMapTexture2.sampleRadius = sampleRadius
    sourceMipMapTexture2.startLevel = startLevel

    val maxLevel = ceil(
        log2(
            (((1 shl startLevel) * sampleRadius + max(
                width,
                height
            )) / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0)
        )
    ).toInt() + 1
    sourceMipMapTexture2.levelCount = 8.coerceAtMost(maxLevel)

    sourceMipMapTexture2.width = width
    sourceMipMapTexture2.height = height
    val minimalLevelCount = sourceMipMapTexture2.levelCount
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.levelCount - 1
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      sourceMipMapTexture2.getLodRects()[i * 4] = sWidth
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.levels[i]
      when {
        sourceMipMapTexture2.levelCount == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      val frameBuffer = sourceMipMapTexture2.levels[i]
      frameBuffer.changeSize(sWidth, sHeight)
      try {
        frameBuffer.startRecord(true, 0)
        val obtainRect = GlVirtualMipMapTexture.LodRect.obtain()
        obtainRect.width = sWidth
        obtainRect.height = sHeight
        obtainRect.borderLeft = sampleRadius2 * pow
        obtainRect.borderTop = sampleRadius2 * pow
        obtainRect.borderRight = sampleRadius2 * pow
        obtainRect.borderBottom = sampleRadius2 * pow
        obtainRect.sample = pow

        obtainRect.relativeTop = sampleRadius2.toFloat() / sHeight
        obtainRect.relativeLeft = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeRight = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeBottom = sampleRadius2.toFloat() / sHeight

        program.setOffset(
            obtainRect.relativeLeft, obtainRect.relativeTop,
            obtainRect.relativeRight, obtainRect.relativeBottom
        )
        program.setDelta(0.5f, 0.5f)

        program.setInputTexture(sourceVirtualMipMapTexture)

        program.blitToViewPort()
        obtainRect.recycle()
      } catch (e: Exception) {
        // A failing level is printed and skipped, while finally still ends its record.
        e.printStackTrace()
      } finally {
        frameBuffer.stopRecord()
      }
    }
    for (i in sourceMipMapTexture2.levelCount until 8) {
      sourceMipMapTexture2.getLodRects()[i * 4] = sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4]
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 1]
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 2]
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 3]
    }
    ///////////////////////////////////////////////
    // Render step
    val sourceFrameBuffer = frameBufferTexture
    // The final pass reads the pre step texture into frameBufferTexture with zero offsets.
    try {
      sourceFrameBuffer.startRecord(true, 0)
      program.setOffset(0f, 0f, 0f, 0f)
      program.setDelta(-0.5f, 0.5f)
      program.setInputTexture(sourceMipMapTexture2)
      program.blitToViewPort()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.stopRecord()
    }
  }

  /**
   * Passes the inner radius as size, and outer minus inner as gradient size. It also passes two
   * points 1000 units either side of the centre along the horizontal, rotated by the focus angle.
   * The pre step and final pass are the same as in applyGaussianBlur.
   */
  protected fun applyMirroredBlur(
    radius: Float, regionRect: MultiRect,
    scaleContext: FocusGeometry
  ) {
    val centerX = scaleContext.centerX()
    val centerY = scaleContext.centerY()
    val angle = scaleContext.rotation()
    val smallRadius = scaleContext.innerRadius()
    val bigRadius = scaleContext.outerRadius()
    val stripesSize = bigRadius - smallRadius

    val deltaP = cornerPoints
    // For example, centre (500, 500) at rotation 0 gives (-500, 500) and (1500, 500). Any other
    // angle turns this pair about the centre.
    deltaP[0] = centerX - 1000
    deltaP[1] = centerY
    deltaP[2] = centerX + 1000
    deltaP[3] = centerY
    val transformMatrix = TransformMatrix.obtain()
    transformMatrix.setRotate(angle, centerX, centerY)
    transformMatrix.mapPoints(deltaP)
    transformMatrix.recycle()

    val program = mirroredBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    program.useProgram()
    program.setVertexRegion(
        regionRect, screenRect, sourceMipMapTexture.width,
        sourceMipMapTexture.height
    )
    program.setTexSize(
        sourceMipMapTexture.width.toFloat(),
        sourceMipMapTexture.height.toFloat()
    )
    program.setBlurRadius(radius)
    // For example, inner radius 100 and outer radius 300 give size 100 and gradient size 200.
    program.setSize(smallRadius)
    program.setGradientSize(stripesSize)
    program.setStartPosition(deltaP[0], deltaP[1])
    program.setEndPosition(deltaP[2], deltaP[3])

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    val width = sourceMipMapTexture.width
    val height = sourceMipMapTexture.height
    val sampleRadius = sourceMipMapTexture.sampleRadius
    val startLevel = sourceMipMapTexture.startLevel
    sourceMipMapTexture2.sampleRadius = sampleRadius
    sourceMipMapTexture2.startLevel = startLevel

    val maxLevel = ceil(
        log2(
            (((1 shl startLevel) * sampleRadius + max(
                width,
                height
            )) / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0)
        )
    ).toInt() + 1
    sourceMipMapTexture2.levelCount = 8.coerceAtMost(maxLevel)

    sourceMipMapTexture2.width = width
    sourceMipMapTexture2.height = height
    val minimalLevelCount = sourceMipMapTexture2.levelCount
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.levelCount - 1
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      sourceMipMapTexture2.getLodRects()[i * 4] = sWidth
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.levels[i]
      when {
        sourceMipMapTexture2.levelCount == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      val frameBuffer = sourceMipMapTexture2.levels[i]
      frameBuffer.changeSize(sWidth, sHeight)
      try {
        frameBuffer.startRecord(true, 0)
        val obtainRect = GlVirtualMipMapTexture.LodRect.obtain()
        obtainRect.width = sWidth
        obtainRect.height = sHeight
        obtainRect.borderLeft = sampleRadius2 * pow
        obtainRect.borderTop = sampleRadius2 * pow
        obtainRect.borderRight = sampleRadius2 * pow
        obtainRect.borderBottom = sampleRadius2 * pow
        obtainRect.sample = pow

        obtainRect.relativeTop = sampleRadius2.toFloat() / sHeight
        obtainRect.relativeLeft = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeRight = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeBottom = sampleRadius2.toFloat() / sHeight

        program.setOffset(
            obtainRect.relativeLeft, obtainRect.relativeTop,
            obtainRect.relativeRight, obtainRect.relativeBottom
        )
        program.setDelta(0.5f, 0.5f)

        program.setInputTexture(sourceVirtualMipMapTexture)

        program.blitToViewPort()
        obtainRect.recycle()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.stopRecord()
      }
    }
    for (i in sourceMipMapTexture2.levelCount until 8) {
      sourceMipMapTexture2.getLodRects()[i * 4] = sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4]
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 1]
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 2]
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 3]
    }
    ///////////////////////////////////////////////
    // Render step
    val sourceFrameBuffer = frameBufferTexture
    // The final pass reads the pre step texture into frameBufferTexture with zero offsets.
    try {
      sourceFrameBuffer.startRecord(true, 0)
      program.setOffset(0f, 0f, 0f, 0f)
      program.setDelta(-0.5f, 0.5f)
      program.setInputTexture(sourceMipMapTexture2)
      program.blitToViewPort()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.stopRecord()
    }
  }

  /**
   * The only apply method without rotation. It passes the centre as start position, the inner
   * radius as size, and outer minus inner as gradient size. For example, radii 100 and 300 give
   * gradient size 200. The pre step and final pass match applyGaussianBlur.
   */
  protected fun applyRadialBlur(
    radius: Float,
    regionRect: MultiRect,
    scaleContext: FocusGeometry
  ) {
    val centerX = scaleContext.centerX()
    val centerY = scaleContext.centerY()
    val smallRadius = scaleContext.innerRadius()
    val bigRadius = scaleContext.outerRadius()
    val stripesSize = bigRadius - smallRadius

    val program = radialBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    program.useProgram()
    program.setVertexRegion(
        regionRect, screenRect, sourceMipMapTexture.width,
        sourceMipMapTexture.height
    )
    program.setTexSize(
        sourceMipMapTexture.width.toFloat(),
        sourceMipMapTexture.height.toFloat()
    )
    program.setBlurRadius(radius)
    program.setSize(smallRadius)
    program.setGradientSize(stripesSize)
    program.setStartPosition(centerX, centerY)

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    val width = sourceMipMapTexture.width
    val height = sourceMipMapTexture.height
    val sampleRadius = sourceMipMapTexture.sampleRadius
    val startLevel = sourceMipMapTexture.startLevel
    sourceMipMapTexture2.sampleRadius = sampleRadius
    sourceMipMapTexture2.startLevel = startLevel

    val maxLevel = ceil(
        log2(
            (((1 shl startLevel) * sampleRadius + max(
                width,
                height
            )) / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0)
        )
    ).toInt() + 1
    sourceMipMapTexture2.levelCount = 8.coerceAtMost(maxLevel)

    sourceMipMapTexture2.width = width
    sourceMipMapTexture2.height = height
    val minimalLevelCount = sourceMipMapTexture2.levelCount
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.levelCount - 1
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      sourceMipMapTexture2.getLodRects()[i * 4] = sWidth
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.levels[i]
      when {
        sourceMipMapTexture2.levelCount == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      val frameBuffer = sourceMipMapTexture2.levels[i]
      frameBuffer.changeSize(sWidth, sHeight)
      try {
        frameBuffer.startRecord(true, 0)
        val obtainRect = GlVirtualMipMapTexture.LodRect.obtain()
        obtainRect.width = sWidth
        obtainRect.height = sHeight
        obtainRect.borderLeft = sampleRadius2 * pow
        obtainRect.borderTop = sampleRadius2 * pow
        obtainRect.borderRight = sampleRadius2 * pow
        obtainRect.borderBottom = sampleRadius2 * pow
        obtainRect.sample = pow

        obtainRect.relativeTop = sampleRadius2.toFloat() / sHeight
        obtainRect.relativeLeft = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeRight = sampleRadius2.toFloat() / sWidth
        obtainRect.relativeBottom = sampleRadius2.toFloat() / sHeight

        program.setOffset(
            obtainRect.relativeLeft, obtainRect.relativeTop,
            obtainRect.relativeRight, obtainRect.relativeBottom
        )

        program.setInputTexture(sourceVirtualMipMapTexture)
        program.setDelta(0.5f, 0.5f)

        program.blitToViewPort()
        obtainRect.recycle()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.stopRecord()
      }
    }
    for (i in sourceMipMapTexture2.levelCount until 8) {
      sourceMipMapTexture2.getLodRects()[i * 4] = sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4]
      sourceMipMapTexture2.getLodRects()[i * 4 + 1] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 1]
      sourceMipMapTexture2.getLodRects()[i * 4 + 2] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 2]
      sourceMipMapTexture2.getLodRects()[i * 4 + 3] =
          sourceMipMapTexture2.getLodRects()[(sourceMipMapTexture2.levelCount - 1) * 4 + 3]
    }
///////////////////////////////////////////////

    val sourceFrameBuffer = frameBufferTexture
    // The final pass reads the pre step texture into frameBufferTexture with zero offsets.
    try {
      sourceFrameBuffer.startRecord(true, 0)

      program.setOffset(0f, 0f, 0f, 0f)
      program.setInputTexture(sourceMipMapTexture2)
      program.setDelta(-0.5f, 0.5f)
      program.blitToViewPort()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.stopRecord()
    }
  }

  /**
   * Always 2, taken from memoryConsumptionFactor.
   */
  override val estimatedMemoryConsumptionFactor: Float
    get() = memoryConsumptionFactor

  /**
   * Renders the requested source into the levels of the source mip map texture
   * and sizes the output frame buffer to match it.
   */
  private fun prepareMipMaps(request: RenderRequest): GlVirtualMipMapTexture {
    // A pooled copy of the request is reused for every level and recycled after the loop. The
    // original request is never modified.
    val obtainRequest = PooledRect.obtain(request)

    val isOpaque = request.isOpaque
    // Used twice: as the border in pixels per side when the request is not opaque, and as the
    // divisor that picks startLevel.
    val peelingCount = 5
    // For example, a short side of
    // 1080 with request.sourceSample at 1 gives 54, and maxLevel = ceil(log2(54 / 5)) = ceil(3.43) = 4.
    val smallHalfSide = min(screenRect.width(), screenRect.height()) /
        request.sourceSample / 20

    // This becomes startLevel unless the request is opaque. A larger short side, or a smaller
    // sourceSample, gives a higher startLevel and therefore wider virtual borders.
    val maxLevel = ceil(log2(smallHalfSide / peelingCount.toFloat())).toInt()
    // When request.isOpaque is true, no border is sampled (0) and startLevel is forced to 1 below.
    // Otherwise each level is padded by 5 pixels per side.
    val samplingCount = if (isOpaque) 0 else peelingCount

    val source = sourceVirtualMipMapTexture
    source.scaleX = 1f
    source.scaleY = 1f
    val width = request.width
    val height = request.height
    val inserts = request.region
    // The same radius is copied into the pre step texture by every apply method, so both textures
    // share one border scheme.
    source.sampleRadius = samplingCount

    var startLevel = maxLevel
    if (request.isOpaque) startLevel = 1
    source.startLevel = startLevel

    // For example, startLevel 4, samplingCount 5 and a 4000-pixel long side give 16 * 5 + 4000 =
    // 4080. With GlTexture.maxTextureSize() at 4096 this is 4080 / 2048 ≈ 1.99, log2 ≈ 0.99, ceil
    // 1, plus 1 gives 2 levels. An opaque request has samplingCount 0, so only the long side
    // counts.
    val length = (1 shl startLevel) * samplingCount + max(width, height)
    val maxLevelCount = 8.coerceAtMost(
        ceil(log2((length / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0))).toInt() + 1
    )
    source.levelCount = maxLevelCount
    source.width = width
    source.height = height

    // True when startLevel is more than the number of real levels. The last level then carries the
    // remaining padding as a larger radius.
    val virtualPadding = startLevel > source.levelCount

    // Ratio of the request region to the request size, used to turn level borders into region
    // units. For example, a region 2000 wide for a width of 1000 gives scaleX 2, so a 10-pixel
    // border grows the region by 20.
    source.scaleX = inserts.width() / width
    source.scaleY = inserts.height() / height
    for (level in 0 until source.levelCount) {
      val pow = 1 shl level
      val isVirtualLevel = virtualPadding && level == source.levelCount - 1
      // For example, startLevel 4, samplingCount 5 and two levels: level 0 uses 5, and the virtual
      // level 1 uses (1 shl 3) * 5 = 40.
      val currentSamplingRadius = if (isVirtualLevel) (1 shl (startLevel - level)) * samplingCount else samplingCount

      val subWidth = currentSamplingRadius * 2
      val sWidth = ((width / pow) + subWidth).coerceAtLeast(1)
      val sHeight = ((height / pow) + subWidth).coerceAtLeast(1)
      // Same four-int slot layout as in the apply methods, which rely on these values matching
      // their own.
      source.getLodRects()[level * 4 + 0] = sWidth
      source.getLodRects()[level * 4 + 1] = sHeight
      source.getLodRects()[level * 4 + 2] = currentSamplingRadius
      source.getLodRects()[level * 4 + 3] = subWidth

      val texture2 = source.levels[level]
      when {
        source.levelCount == 1 -> texture2.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtualLevel -> texture2.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> texture2.setFilter(GL_LINEAR)
      }

      val frameBuffer = source.levels[level]
      frameBuffer.changeSize(sWidth, sHeight)
      // A level whose source request or draw fails is printed and skipped. finally still ends its
      // record.
      try {
        frameBuffer.startRecord(true, 0)

        val sample = GlVirtualMipMapTexture.LodRect.obtain()
        sample.width = sWidth
        sample.height = sHeight
        sample.borderLeft = currentSamplingRadius * pow
        sample.borderTop = currentSamplingRadius * pow
        sample.borderRight = currentSamplingRadius * pow
        sample.borderBottom = currentSamplingRadius * pow
        sample.sample = pow

        sample.relativeTop = currentSamplingRadius.toFloat() / sHeight
        sample.relativeLeft = currentSamplingRadius.toFloat() / sWidth
        sample.relativeRight = currentSamplingRadius.toFloat() / sWidth
        sample.relativeBottom = currentSamplingRadius.toFloat() / sHeight

        // The sample region starts from the request region and is then adjusted by the level's
        // borders, scaled by scaleX and scaleY. Each level therefore asks for the region plus its
        // padding.
        sample.region.apply {
          set(inserts)
          inflateEdges(
              sample.borderLeft * source.scaleX,
              sample.borderTop * source.scaleY,
              sample.borderRight * source.scaleX,
              sample.borderBottom * source.scaleY
          )
        }

        // The same obtainRequest is reused for every level, with only its region and its source
        // sample changed before each source request.
        val pooledRequest = obtainRequest.apply {
          setRegion(sample.region)
          sourceSample = sample.sample.toFloat()
        }
        // Each level fetches its own source texture at sample pow, over the padded region. It is
        // drawn with the texture's own draw shape and program into the level that is recording.
        val textureSource = requestSourceAsTexture(pooledRequest)
        val rect = source.drawShape
        val drawProgram = source.drawProgram
        // The shape is enabled with the program before the texture is set and drawn, and disabled
        // afterwards, so no state is left bound for the next level.
        rect.enable(drawProgram)
        drawProgram.setTexture(textureSource)
        rect.draw()
        rect.disable()
        sample.recycle()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.stopRecord()
      }
    }

    // Pads the unused slots up to 8 with the last real level, the same way the apply methods do
    // for the pre step texture.
    for (i in source.levelCount until 8) {
      source.getLodRects()[i * 4] = source.getLodRects()[(source.levelCount - 1) * 4]
      source.getLodRects()[i * 4 + 1] = source.getLodRects()[(source.levelCount - 1) * 4 + 1]
      source.getLodRects()[i * 4 + 2] = source.getLodRects()[(source.levelCount - 1) * 4 + 2]
      source.getLodRects()[i * 4 + 3] = source.getLodRects()[(source.levelCount - 1) * 4 + 3]
    }
    obtainRequest.recycle()
    // Sizing the output here means every apply method's final pass renders at the request width
    // and height.
    frameBufferTexture.changeSize(
        sourceVirtualMipMapTexture.width,
        sourceVirtualMipMapTexture.height
    )
    // doOperation does not use this return value; it reads the field directly.
    return sourceVirtualMipMapTexture
  }

  companion object
}
