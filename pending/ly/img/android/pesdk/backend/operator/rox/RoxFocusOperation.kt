package ly.img.android.pesdk.backend.operator.rox

import Fb.h_2
import Mb.a_2
import Mb.d_2
import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_LINEAR_MIPMAP_LINEAR
import android.opengl.GLES20.GL_LINEAR_MIPMAP_NEAREST
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.canvas.j_2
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
import ly.img.android.pesdk.utils.Y_2
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * Applies the focus blur. For each mode it renders the source into the padded levels of
 * sourceVirtualMipMapTexture, runs one pass per level into preStepVirtualMipMapTexture, then runs
 * a final pass into frameBufferTexture, which is returned.
 */
open class RoxFocusOperation : RoxGlOperation() {
  private val memoryConsumptionFactor = 2f
  private val radialBlurProgram: GlProgramRadialBlur by f0_2.b_2 { GlProgramRadialBlur() }
  private val linearBlurProgram: GlProgramLinearBlur by f0_2.b_2 { GlProgramLinearBlur() }
  private val mirroredBlurProgram: GlProgramMirroredBlur by f0_2.b_2 { GlProgramMirroredBlur() }
  private val gaussianBlurProgram: GlProgramGaussianBlur by f0_2.b_2 { GlProgramGaussianBlur() }
  private val sourceVirtualMipMapTexture: GlVirtualMipMapTexture by f0_2.b_2 {
    GlVirtualMipMapTexture()
  }
  private val preStepVirtualMipMapTexture: GlVirtualMipMapTexture by f0_2.b_2 {
    GlVirtualMipMapTexture()
  }
  private val frameBufferTexture: GlFrameBufferTexture by f0_2.b_2 { GlFrameBufferTexture() }
  /**
   * The state models are looked up on first access and then kept by lazy.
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
   * Scratch array of two x,y pairs. It is reused by the linear and mirrored passes and mapped in
   * place by mapPoints, so its contents only hold for the current call.
   */
  private val cornerPoints = floatArrayOf(0f, 0f, 0f, 0f)

  private val screenRect: MultiRect = MultiRect.obtain()
  /**
   * NO_FOCUS returns the source texture without blurring. Every other mode returns
   * frameBufferTexture.
   */
  override fun doOperation(requested: d_2): GlTexture {
    val focusMode = focusSettings.v0()

    if (focusMode == FocusSettings.b_2.NO_FOCUS) {
      val request = a_2.h.e(requested)
      val source = requestSourceAsTexture(request)
      request.a()
      return source
    }

    // This must run before any apply method, because they read the levels of
    // sourceVirtualMipMapTexture and draw into frameBufferTexture, which is sized here.
    prepareMipMaps(requested)

    screenRect.set(showState.imageRect)

    val controller = Y_2.z.a()
    val transformation = transformSettings.e1()
    controller.u0(transformation, screenRect.width(), screenRect.height())
    transformation.a()

    val focusX = focusSettings.y0()
    val focusY = focusSettings.z0()
    val innerRadius = focusSettings.t0()
    val outerRadius = focusSettings.w0()
    val rotation = focusSettings.s0()
    controller.j0(focusX, focusY, innerRadius, outerRadius, rotation)

    // For example, a 1080 x 1920 screenRect gives 1080 / 20 = 54. With focusSettings.A0() at 0.5
    // the radius is 1 + 54 * 0.5 = 28. The leading 1 keeps the radius at 1 or more when A0() is 0.
    val smallHalfSide = min(screenRect.width(), screenRect.height()) / 20
    val radius = 1 + smallHalfSide * focusSettings.A0()

    when (focusMode) {
      FocusSettings.b_2.RADIAL -> applyRadialBlur(radius, requested.region, controller)
      FocusSettings.b_2.LINEAR -> applyLinearBlur(radius, requested.region, controller)
      FocusSettings.b_2.MIRRORED -> applyMirroredBlur(radius, requested.region, controller)
      FocusSettings.b_2.GAUSSIAN -> applyGaussianBlur(radius, requested.region)
      // This branch is never reached, because NO_FOCUS returned above. The throw only keeps the
      // when exhaustive.
      FocusSettings.b_2.NO_FOCUS -> throw IllegalStateException()
    }
    controller.a()
    return frameBufferTexture
  }

  /**
   * The pre step draws each level of the source mip texture into the matching level of
   * preStepVirtualMipMapTexture. The render step then draws the whole pre step texture into
   * frameBufferTexture.
   */
  protected fun applyGaussianBlur(radius: Float, regionRect: MultiRect) {
    val program = gaussianBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    j_2.A(
        program, false, GlVirtualMipMapTexture.c_2.TEXTURE_CHOICE,
        sourceMipMapTexture.h(), 1, null
    )
    program.C()
    program.x(
        regionRect, screenRect, sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.J(
        sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.F(radius)

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    val width = sourceMipMapTexture.q()
    val height = sourceMipMapTexture.g()
    val sampleRadius = sourceMipMapTexture.n()
    val startLevel = sourceMipMapTexture.l()
    sourceMipMapTexture2.t(sampleRadius)
    sourceMipMapTexture2.s(startLevel)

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
    // The cap of 8 matches the 8 slots of 4 ints in j() that are written below. A larger count
    // would index past slot 7.
    sourceMipMapTexture2.r(8.coerceAtMost(maxLevel))

    sourceMipMapTexture2.y(width)
    sourceMipMapTexture2.x(height)
    val minimalLevelCount = sourceMipMapTexture2.h()
    // When startLevel exceeds the level count, the last real level stands in for all deeper
    // levels, and its sample radius is scaled up to match.
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.h() - 1
      // For example, startLevel 5, 3 levels and sampleRadius 5 give a last level (i = 2) radius of
      // 2^(5 - 2) * 5 = 40. Every other level keeps 5.
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      // Each level is the source divided by 2^i, plus a border of sampleRadius2 on each side. For
      // example, width 1000 at i = 2 with radius 5 gives 250 + 10 = 260. Integer division
      // truncates, and coerceAtLeast(1) keeps a tiny source from giving a zero-size buffer.
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      // Slot layout in j(), 4 ints per level: width, height, sample radius, total border.
      sourceMipMapTexture2.j()[i * 4] = sWidth
      sourceMipMapTexture2.j()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.j()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.j()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      // The branches are checked in this order, so a single level that is also virtual gets
      // GL_LINEAR_MIPMAP_LINEAR, not GL_LINEAR_MIPMAP_NEAREST.
      when {
        sourceMipMapTexture2.h() == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      val frameBuffer = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      frameBuffer.P(sWidth, sHeight)
      try {
        frameBuffer.m0(true, 0)
        val obtainRect = GlVirtualMipMapTexture.b_2.n.a() as GlVirtualMipMapTexture.b_2
        obtainRect.J(sWidth)
        obtainRect.K(sHeight)
        // The border is given in level 0 pixels (radius * 2^i), while the ratios below are
        // relative to this level's own size, e.g. 5 / 260.
        obtainRect.D(sampleRadius2 * pow)
        obtainRect.B(sampleRadius2 * pow)
        obtainRect.C(sampleRadius2 * pow)
        obtainRect.A(sampleRadius2 * pow)
        obtainRect.I(pow)

        obtainRect.H(sampleRadius2.toFloat() / sHeight)
        obtainRect.F(sampleRadius2.toFloat() / sWidth)
        obtainRect.G(sampleRadius2.toFloat() / sWidth)
        obtainRect.E(sampleRadius2.toFloat() / sHeight)

        program.E(
            obtainRect.x(), obtainRect.z(),
            obtainRect.y(), obtainRect.w()
        )
        program.H(0.5f, 0.5f)

        program.I(sourceVirtualMipMapTexture)

        program.h()
        obtainRect.a()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.o0()
      }
    }
    // Slots from the last real level up to 8 are filled with copies of that level, so any index
    // from 0 to 7 reads valid values. This relies on h() being at least 1.
    for (i in sourceMipMapTexture2.h() until 8) {
      sourceMipMapTexture2.j()[i * 4] = sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4]
      sourceMipMapTexture2.j()[i * 4 + 1] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 1]
      sourceMipMapTexture2.j()[i * 4 + 2] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 2]
      sourceMipMapTexture2.j()[i * 4 + 3] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 3]
    }
    ///////////////////////////////////////////////
    // Render step
    val sourceFrameBuffer = frameBufferTexture
    try {
      sourceFrameBuffer.m0(true, 0)
      // Unlike the per-level passes, the final pass passes zeros to E and -0.5 as the first H
      // argument, and it samples the pre step texture.
      program.E(0f, 0f, 0f, 0f)
      program.I(sourceMipMapTexture2)
      program.H(-0.5f, 0.5f)
      program.h()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.o0()
    }
  }

  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  protected fun applyLinearBlur(
    radius: Float, regionRect: MultiRect,
    scaleContext: Y_2
  ) {
    val centerX = scaleContext.S()
    val centerY = scaleContext.T()
    val angle = scaleContext.V()
    // The distance between the two radii, Q() minus W(), sets how far the second point lies from
    // the center.
    val yStripesSize = scaleContext.Q() - scaleContext.W()

    val deltaP = cornerPoints
    deltaP[0] = centerX
    deltaP[1] = centerY
    deltaP[2] = centerX
    deltaP[3] = centerY - yStripesSize
    // The point straight above the center by yStripesSize is rotated about the center by the
    // angle. The two uniform points then give the center and that rotated point.
    val transformMatrix = h_2.B()
    transformMatrix.setRotate(angle, centerX, centerY)
    transformMatrix.mapPoints(deltaP)
    transformMatrix.a()

    val program = linearBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    j_2.A(
        program, false, GlVirtualMipMapTexture.c_2.TEXTURE_CHOICE,
        sourceMipMapTexture.h(), 1, null
    )
    program.C()
    program.x(
        regionRect, screenRect, sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.N(
        sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.F(radius)
    program.L(deltaP[0], deltaP[1])
    program.I(deltaP[2], deltaP[3])

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    val width = sourceMipMapTexture.q()
    val height = sourceMipMapTexture.g()
    val sampleRadius = sourceMipMapTexture.n()
    // This pass takes startLevel from h(), while the gaussian, mirrored and radial passes take it
    // from l().
    val startLevel = sourceMipMapTexture.h()
    sourceMipMapTexture2.t(sampleRadius)
    sourceMipMapTexture2.s(startLevel)

    val maxLevel = ceil(
        log2(
            (((1 shl startLevel) * sampleRadius + max(
                width,
                height
            )) / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0)
        )
    ).toInt() + 1
    sourceMipMapTexture2.r(8.coerceAtMost(maxLevel))

    sourceMipMapTexture2.y(width)
    sourceMipMapTexture2.x(height)
    val minimalLevelCount = sourceMipMapTexture2.h()
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.h() - 1
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      sourceMipMapTexture2.j()[i * 4] = sWidth
      sourceMipMapTexture2.j()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.j()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.j()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      when {
        sourceMipMapTexture2.h() == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      val frameBuffer = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      frameBuffer.P(sWidth, sHeight)
      try {
        frameBuffer.m0(true, 0)
        val obtainRect = GlVirtualMipMapTexture.b_2.n.a() as GlVirtualMipMapTexture.b_2
        obtainRect.J(sWidth)
        obtainRect.K(sHeight)
        obtainRect.D(sampleRadius2 * pow)
        obtainRect.B(sampleRadius2 * pow)
        obtainRect.C(sampleRadius2 * pow)
        obtainRect.A(sampleRadius2 * pow)
        obtainRect.I(pow)

        obtainRect.H(sampleRadius2.toFloat() / sHeight)
        obtainRect.F(sampleRadius2.toFloat() / sWidth)
        obtainRect.G(sampleRadius2.toFloat() / sWidth)
        obtainRect.E(sampleRadius2.toFloat() / sHeight)

        program.E(
            obtainRect.x(), obtainRect.z(),
            obtainRect.y(), obtainRect.w()
        )
        program.H(0.5f, 0.5f)

        program.K(sourceVirtualMipMapTexture)

        program.h()
        obtainRect.a()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.o0()
      }
    }
    for (i in sourceMipMapTexture2.h() until 8) {
      sourceMipMapTexture2.j()[i * 4] = sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4]
      sourceMipMapTexture2.j()[i * 4 + 1] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 1]
      sourceMipMapTexture2.j()[i * 4 + 2] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 2]
      sourceMipMapTexture2.j()[i * 4 + 3] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 3]
    }
    ///////////////////////////////////////////////
    // Render step
    val sourceFrameBuffer = frameBufferTexture
    try {
      sourceFrameBuffer.m0(true, 0)
      program.E(0f, 0f, 0f, 0f)
      program.H(-0.5f, 0.5f)
      program.K(sourceMipMapTexture2)
      program.h()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.o0()
    }
  }

  protected fun applyMirroredBlur(
    radius: Float, regionRect: MultiRect,
    scaleContext: Y_2
  ) {
    val centerX = scaleContext.S()
    val centerY = scaleContext.T()
    val angle = scaleContext.V()
    val smallRadius = scaleContext.W()
    val bigRadius = scaleContext.Q()
    val stripesSize = bigRadius - smallRadius

    val deltaP = cornerPoints
    // Two points 1000 to the left and right of the center, rotated about it, give a line through
    // the center at the given angle.
    deltaP[0] = centerX - 1000
    deltaP[1] = centerY
    deltaP[2] = centerX + 1000
    deltaP[3] = centerY
    val transformMatrix = h_2.B()
    transformMatrix.setRotate(angle, centerX, centerY)
    transformMatrix.mapPoints(deltaP)
    transformMatrix.a()

    val program = mirroredBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    j_2.A(
        program, false, GlVirtualMipMapTexture.c_2.TEXTURE_CHOICE,
        sourceMipMapTexture.h(), 1, null
    )
    program.C()
    program.x(
        regionRect, screenRect, sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.R(
        sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.F(radius)
    program.N(smallRadius)
    program.K(stripesSize)
    program.P(deltaP[0], deltaP[1])
    program.I(deltaP[2], deltaP[3])

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    val width = sourceMipMapTexture.q()
    val height = sourceMipMapTexture.g()
    val sampleRadius = sourceMipMapTexture.n()
    val startLevel = sourceMipMapTexture.l()
    sourceMipMapTexture2.t(sampleRadius)
    sourceMipMapTexture2.s(startLevel)

    val maxLevel = ceil(
        log2(
            (((1 shl startLevel) * sampleRadius + max(
                width,
                height
            )) / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0)
        )
    ).toInt() + 1
    sourceMipMapTexture2.r(8.coerceAtMost(maxLevel))

    sourceMipMapTexture2.y(width)
    sourceMipMapTexture2.x(height)
    val minimalLevelCount = sourceMipMapTexture2.h()
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.h() - 1
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      sourceMipMapTexture2.j()[i * 4] = sWidth
      sourceMipMapTexture2.j()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.j()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.j()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      when {
        sourceMipMapTexture2.h() == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      val frameBuffer = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      frameBuffer.P(sWidth, sHeight)
      try {
        frameBuffer.m0(true, 0)
        val obtainRect = GlVirtualMipMapTexture.b_2.n.a() as GlVirtualMipMapTexture.b_2
        obtainRect.J(sWidth)
        obtainRect.K(sHeight)
        obtainRect.D(sampleRadius2 * pow)
        obtainRect.B(sampleRadius2 * pow)
        obtainRect.C(sampleRadius2 * pow)
        obtainRect.A(sampleRadius2 * pow)
        obtainRect.I(pow)

        obtainRect.H(sampleRadius2.toFloat() / sHeight)
        obtainRect.F(sampleRadius2.toFloat() / sWidth)
        obtainRect.G(sampleRadius2.toFloat() / sWidth)
        obtainRect.E(sampleRadius2.toFloat() / sHeight)

        program.E(
            obtainRect.x(), obtainRect.z(),
            obtainRect.y(), obtainRect.w()
        )
        program.H(0.5f, 0.5f)

        program.M(sourceVirtualMipMapTexture)

        program.h()
        obtainRect.a()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.o0()
      }
    }
    for (i in sourceMipMapTexture2.h() until 8) {
      sourceMipMapTexture2.j()[i * 4] = sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4]
      sourceMipMapTexture2.j()[i * 4 + 1] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 1]
      sourceMipMapTexture2.j()[i * 4 + 2] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 2]
      sourceMipMapTexture2.j()[i * 4 + 3] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 3]
    }
    ///////////////////////////////////////////////
    // Render step
    val sourceFrameBuffer = frameBufferTexture
    try {
      sourceFrameBuffer.m0(true, 0)
      program.E(0f, 0f, 0f, 0f)
      program.H(-0.5f, 0.5f)
      program.M(sourceMipMapTexture2)
      program.h()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.o0()
    }
  }

  protected fun applyRadialBlur(
    radius: Float,
    regionRect: MultiRect,
    scaleContext: Y_2
  ) {
    // The radial pass needs no rotation. It passes the center directly along with the inner radius
    // and the ring width.
    val centerX = scaleContext.S()
    val centerY = scaleContext.T()
    val smallRadius = scaleContext.W()
    val bigRadius = scaleContext.Q()
    val stripesSize = bigRadius - smallRadius

    val program = radialBlurProgram
    val sourceMipMapTexture = sourceVirtualMipMapTexture
    j_2.A(
        program, false, GlVirtualMipMapTexture.c_2.TEXTURE_CHOICE,
        sourceMipMapTexture.h(), 1, null
    )
    program.C()
    program.x(
        regionRect, screenRect, sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.P(
        sourceMipMapTexture.q(),
        sourceMipMapTexture.g()
    )
    program.F(radius)
    program.L(smallRadius)
    program.I(stripesSize)
    program.N(centerX, centerY)

    // PreRenderStep
/////////////////////////////////////////////////////////////////////////////////////
    val sourceMipMapTexture2 = preStepVirtualMipMapTexture
    val width = sourceMipMapTexture.q()
    val height = sourceMipMapTexture.g()
    val sampleRadius = sourceMipMapTexture.n()
    val startLevel = sourceMipMapTexture.l()
    sourceMipMapTexture2.t(sampleRadius)
    sourceMipMapTexture2.s(startLevel)

    val maxLevel = ceil(
        log2(
            (((1 shl startLevel) * sampleRadius + max(
                width,
                height
            )) / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0)
        )
    ).toInt() + 1
    sourceMipMapTexture2.r(8.coerceAtMost(maxLevel))

    sourceMipMapTexture2.y(width)
    sourceMipMapTexture2.x(height)
    val minimalLevelCount = sourceMipMapTexture2.h()
    val virtualSizeRemaining = startLevel > minimalLevelCount

    for (i in 0 until minimalLevelCount) {
      val pow = 1 shl i
      val isVirtual = virtualSizeRemaining && i == sourceMipMapTexture2.h() - 1
      val sampleRadius2 = if (isVirtual) (1 shl (startLevel - i)) * sampleRadius else sampleRadius
      val extend = sampleRadius2 * 2
      val sWidth = ((width / pow) + extend).coerceAtLeast(1)
      val sHeight = ((height / pow) + extend).coerceAtLeast(1)
      sourceMipMapTexture2.j()[i * 4] = sWidth
      sourceMipMapTexture2.j()[i * 4 + 1] = sHeight
      sourceMipMapTexture2.j()[i * 4 + 2] = sampleRadius2
      sourceMipMapTexture2.j()[i * 4 + 3] = extend

      val frameBufferTex = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      when {
        sourceMipMapTexture2.h() == 1 -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtual -> frameBufferTex.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> frameBufferTex.setFilter(GL_LINEAR)
      }


      val frameBuffer = sourceMipMapTexture2.f()[i] as GlFrameBufferTexture
      frameBuffer.P(sWidth, sHeight)
      try {
        frameBuffer.m0(true, 0)
        val obtainRect = GlVirtualMipMapTexture.b_2.n.a() as GlVirtualMipMapTexture.b_2
        obtainRect.J(sWidth)
        obtainRect.K(sHeight)
        obtainRect.D(sampleRadius2 * pow)
        obtainRect.B(sampleRadius2 * pow)
        obtainRect.C(sampleRadius2 * pow)
        obtainRect.A(sampleRadius2 * pow)
        obtainRect.I(pow)

        obtainRect.H(sampleRadius2.toFloat() / sHeight)
        obtainRect.F(sampleRadius2.toFloat() / sWidth)
        obtainRect.G(sampleRadius2.toFloat() / sWidth)
        obtainRect.E(sampleRadius2.toFloat() / sHeight)

        program.E(
            obtainRect.x(), obtainRect.z(),
            obtainRect.y(), obtainRect.w()
        )

        program.K(sourceVirtualMipMapTexture)
        program.H(0.5f, 0.5f)

        program.h()
        obtainRect.a()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.o0()
      }
    }
    for (i in sourceMipMapTexture2.h() until 8) {
      sourceMipMapTexture2.j()[i * 4] = sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4]
      sourceMipMapTexture2.j()[i * 4 + 1] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 1]
      sourceMipMapTexture2.j()[i * 4 + 2] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 2]
      sourceMipMapTexture2.j()[i * 4 + 3] =
          sourceMipMapTexture2.j()[(sourceMipMapTexture2.h() - 1) * 4 + 3]
    }
///////////////////////////////////////////////

    val sourceFrameBuffer = frameBufferTexture
    try {
      sourceFrameBuffer.m0(true, 0)

      program.E(0f, 0f, 0f, 0f)
      program.K(sourceMipMapTexture2)
      program.H(-0.5f, 0.5f)
      program.h()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      sourceFrameBuffer.o0()
    }
  }

  /**
   * Reports the fixed factor of 2 held in memoryConsumptionFactor.
   */
  override val estimatedMemoryConsumptionFactor: Float
    get() = memoryConsumptionFactor

  /**
   * Renders the requested source into the levels of the source mip map texture
   * and sizes the output frame buffer to match it.
   */
  private fun prepareMipMaps(request: d_2): GlVirtualMipMapTexture {
    val obtainRequest = a_2.h.e(request)

    val isOpaque = request.g()
    val peelingCount = 5
    // This reads screenRect before doOperation sets it for this call. For example, a short side of
    // 1080 with request.j() at 1 gives 54, and maxLevel = ceil(log2(54 / 5)) = ceil(3.43) = 4.
    val smallHalfSide = min(screenRect.O(), screenRect.K()) /
        request.j() / 20

    val maxLevel = ceil(log2(smallHalfSide / peelingCount.toFloat())).toInt()
    // When request.g() is true, no border is sampled (0) and startLevel is forced to 1 below.
    // Otherwise each level is padded by 5 pixels per side.
    val samplingCount = if (isOpaque) 0 else peelingCount

    val source = sourceVirtualMipMapTexture
    // Both values are reset to 1 before the sizing below. They are set to the region-to-request
    // ratios only after the level count is known.
    source.v(1f)
    source.w(1f)
    val width = request.width
    val height = request.height
    val inserts = request.region
    source.t(samplingCount)

    var startLevel = maxLevel
    if (request.g()) startLevel = 1
    source.s(startLevel)

    // This is the same level-count rule as the blur pre steps. For example, startLevel 4,
    // samplingCount 5 and a 3000 x 2000 request give 16 * 5 + 3000 = 3080.
    val length = (1 shl startLevel) * samplingCount + max(width, height)
    val maxLevelCount = 8.coerceAtMost(
        ceil(log2((length / (GlTexture.maxTextureSize() / 2.0)).coerceAtLeast(1.0))).toInt() + 1
    )
    source.r(maxLevelCount)
    source.y(width)
    source.x(height)

    val virtualPadding = startLevel > source.h()

    // For example, a region 2000 wide for a request 1000 wide gives 2.
    source.v(inserts.width() / width)
    source.w(inserts.height() / height)
    for (level in 0 until source.h()) {
      val pow = 1 shl level
      val isVirtualLevel = virtualPadding && level == source.h() - 1
      val currentSamplingRadius = if (isVirtualLevel) (1 shl (startLevel - level)) * samplingCount else samplingCount

      val subWidth = currentSamplingRadius * 2
      val sWidth = ((width / pow) + subWidth).coerceAtLeast(1)
      val sHeight = ((height / pow) + subWidth).coerceAtLeast(1)
      source.j()[level * 4 + 0] = sWidth
      source.j()[level * 4 + 1] = sHeight
      source.j()[level * 4 + 2] = currentSamplingRadius
      source.j()[level * 4 + 3] = subWidth

      val texture2 = source.f()[level] as GlFrameBufferTexture
      when {
        source.h() == 1 -> texture2.setFilter(GL_LINEAR_MIPMAP_LINEAR)
        isVirtualLevel -> texture2.setFilter(GL_LINEAR_MIPMAP_NEAREST)
        else -> texture2.setFilter(GL_LINEAR)
      }

      val frameBuffer = source.f()[level] as GlFrameBufferTexture
      frameBuffer.P(sWidth, sHeight)
      try {
        frameBuffer.m0(true, 0)

        val sample = GlVirtualMipMapTexture.b_2.n.a() as GlVirtualMipMapTexture.b_2
        sample.J(sWidth)
        sample.K(sHeight)
        sample.D(currentSamplingRadius * pow)
        sample.B(currentSamplingRadius * pow)
        sample.C(currentSamplingRadius * pow)
        sample.A(currentSamplingRadius * pow)
        sample.I(pow)

        sample.H(currentSamplingRadius.toFloat() / sHeight)
        sample.F(currentSamplingRadius.toFloat() / sWidth)
        sample.G(currentSamplingRadius.toFloat() / sWidth)
        sample.E(currentSamplingRadius.toFloat() / sHeight)

        // The sample region starts from the request region and is then adjusted by the level's
        // borders, scaled by o() and p(). Each level therefore asks for the region plus its
        // padding.
        sample.region.apply {
          x0(inserts)
          v(
              sample.t() * source.o(),
              sample.v() * source.p(),
              sample.u() * source.o(),
              sample.l() * source.p()
          )
        }

        // The same obtainRequest is reused for every level, with only its region and its f()
        // argument changed before each source request.
        val pooledRequest = obtainRequest
            .m(sample.region)
            .f(sample.j())
        val textureSource = requestSourceAsTexture(pooledRequest)
        val rect = source.m()
        val drawProgram = source.e()
        rect.g(drawProgram)
        drawProgram.E(textureSource)
        rect.n()
        rect.f()
        sample.a()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBuffer.o0()
      }
    }

    // Slots are padded to 8 the same way as in the blur pre steps, so level lookups past the last
    // real level read its values.
    for (i in source.h() until 8) {
      source.j()[i * 4] = source.j()[(source.h() - 1) * 4]
      source.j()[i * 4 + 1] = source.j()[(source.h() - 1) * 4 + 1]
      source.j()[i * 4 + 2] = source.j()[(source.h() - 1) * 4 + 2]
      source.j()[i * 4 + 3] = source.j()[(source.h() - 1) * 4 + 3]
    }
    obtainRequest.a()
    // The output buffer takes the size reported by the source mip texture, so the final blur pass
    // renders at that size.
    frameBufferTexture.P(
        sourceVirtualMipMapTexture.q(),
        sourceVirtualMipMapTexture.g()
    )
    return sourceVirtualMipMapTexture
  }

  companion object
}
