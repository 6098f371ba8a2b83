/*
 * Renders camera preview frames through OpenGL. onFrameAvailable marks a frame as pending, and
 * render builds a CameraPreviewTexture and a PreviewOperator only when needed, latches the pending
 * frame into the texture and hands it to the operator chain. Both GL objects live in
 * MixBufferCache holders. The texture is rebuilt when its cache is empty, and the operator is also
 * rebuilt when the surface size changes. release frees both objects through the release functions
 * given to each cache. The dirty flag and the synchronized methods coordinate the frame callback
 * with rendering, and every render ends with onAfterRender, even when a step throws.
 */
package render

import android.opengl.GLES20
import android.opengl.Matrix
import javax.microedition.khronos.egl.EGLConfig
import ly.img.android.acs.c_2
import ly.img.android.acs.h_2
import ly.img.android.acs.i_2
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.utils.MixBufferCache
import operators.PreviewOperator
import preview.PreviewConfig
import ly.img.android.opengl.textures.CameraPreviewTexture

class CameraPreviewRenderer(val camera: c_2, private val callback: h_2, private val stateHandler: StateHandler) : CameraPreviewTexture.OnFrameAvailableListener, i_2 {

  /**
   * Written by the frame callback and read and cleared by render; volatile keeps the latest value
   * visible across threads, and the lock on this orders the write against the read and reset.
   */
  @Volatile
  private var dirty = false

  private var preview: PreviewConfig? = null

  private val flipMatrix = FloatArray(16)
  private val viewMatrix = FloatArray(16)
  private val contentMatrix = FloatArray(16)
  private val mvpMatrix = FloatArray(16)
  private val rotationMatrix = FloatArray(16)
  private val tempMatrix = FloatArray(16)
  private var aspectRatio = 1f
  private var lastScale: Float = Float.MIN_VALUE

  private val clearColor = stateHandler.getStateModel(CameraSettings::class.java).W()
  private val cameraOperation = MixBufferCache<CameraPreviewTexture>(CameraPreviewTexture::releaseGlContext)
  private val correctionOperation = MixBufferCache<PreviewOperator>(PreviewOperator::release)

  /**
   * Rebuilds the base matrices: contentMatrix starts as identity, and the flip and view matrices
   * are recomputed from scratch.
   */
  private fun resetMatrices() {
    Matrix.setIdentityM(contentMatrix, 0)

    // Rotate by 180° and mirror horizontally
    Matrix.setIdentityM(flipMatrix, 0)
    Matrix.rotateM(flipMatrix, 0, 180f, 0f, 0f, 1f)
    // Combined with the rotation this gives flipMatrix = R(180°) × S(-1, 1, 1) = diag(1, -1) for x
    // and y, so x is kept and y is negated; a point (2, 3) becomes (2, -3).
    Matrix.scaleM(flipMatrix, 0, -1f, 1f, 1f)

    // Eye at z = 5 looking at the origin with +y as up.
    Matrix.setLookAtM(viewMatrix, 0,
      0f, 0f, 5f,
      0f, 0f, 0f,
      0f, 1f, 0f
    )
  }

  private val listener: RenderListener? = callback

  interface RenderListener {
    fun onBeforeRender()
    fun onAfterRender()
  }


  override fun a(rotation: Int, width: Int, height: Int) {
    // Shifts the incoming rotation by 270 modulo 360 and rotates the opposite way about z:
    // rotation 90 gives 0, and rotation 0 gives 270 and a rotation of -270°.
    val correctedRotation = (rotation + 270) % 360
    resetMatrices()
    Matrix.setIdentityM(rotationMatrix, 0)
    Matrix.rotateM(rotationMatrix, 0, -correctedRotation.toFloat(), 0f, 0f, 1f)
    // Float division keeps the fraction, e.g. 1920 by 1080 gives about 1.78; a height of 0 yields
    // Infinity or NaN instead of an exception.
    aspectRatio = width.toFloat() / height.toFloat()
  }

  @Synchronized
  override fun onFrameAvailable(frame: CameraPreviewTexture) {
    dirty = true
    listener!!.onBeforeRender()
  }

  /**
   * Set camera preview configuration
   *
   * @param preview camera preview configuration
   */
  fun setPreview(preview: PreviewConfig, forceExtras: Boolean) {
    // Stored so that a texture built later in render attaches to it; a texture already in the
    // cache is attached right away.
    this.preview = preview
    (cameraOperation.buffer as CameraPreviewTexture?)?.attachPreview(preview, camera)
  }

  @Synchronized
  fun render() {
    try {
      val textureState = cameraOperation.holder
      textureState.isValid = true
      val textureCache = textureState.cache
      // Reuses the cached texture; a new one is built only when the cache is empty, after any
      // previous instance goes through the cache's release hook, and it registers this renderer as
      // its frame listener.
      var d = textureCache.value as CameraPreviewTexture?
      if (d == null || !textureState.isValid) {
        if (d != null) {
          textureCache.onRelease(d)
        }
        val newTexture = CameraPreviewTexture()
        newTexture.setTextureParameters(9729 /* GL_LINEAR */, 33071 /* GL_CLAMP_TO_EDGE */)
        newTexture.setOnFrameAvailableListener(this)
        val preview = this.preview
        if (preview != null) {
          // The stored preview is attached inside camera.s; without a preview the texture stays
          // unattached until setPreview runs.
          camera.s { newTexture.attachPreview(preview, camera) }
        }
        d = newTexture
        textureState.cache.value = d
      }
      d.setTextureParameters(9729 /* GL_LINEAR */, 33071 /* GL_CLAMP_TO_EDGE */)

      // Latches a new image only when a frame arrived since the last render; updateTransformMatrix
      // writes the texture transform into contentMatrix, and clearing the flag means a repeated
      // render reuses the last image.
      if (dirty) {
        d.updateTexImage()
        d.updateTransformMatrix(contentMatrix)
        dirty = false
      }

      val (red, green, blue, alpha) = clearColor
      GLES20.glClearColor(red, green, blue, alpha)

      // Use matrix to rotate and mirror the texture
      Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, flipMatrix, 0)
      // mvpMatrix = rotation × view × flip, so a vertex is flipped first, then viewed, then
      // rotated.
      Matrix.multiplyMM(mvpMatrix, 0, rotationMatrix, 0, tempMatrix, 0)

      val width = callback.width
      val height = callback.height

      // Keep the cached operator only while its size matches the surface
      val operatorState = correctionOperation.holder
      val currentOperator = correctionOperation.buffer as PreviewOperator?
      operatorState.isValid = currentOperator != null && currentOperator.width == width && currentOperator.height == height
      val operatorCache = operatorState.cache
      var operator = operatorCache.value as PreviewOperator?
      if (operator == null || !operatorState.isValid) {
        if (operator != null) {
          operatorCache.onRelease(operator)
        }
        val newOperator = PreviewOperator(stateHandler, width, height)
        // Operations are passed in order: input correction, then filter, then draw.
        newOperator.setOperators(
          GlCameraInputCorrectionOperation::class.java,
          GlFilterOperation::class.java,
          GlCameraDrawOperation::class.java
        )
        operator = newOperator
        operatorState.cache.value = operator
      }
      operator.render(d, true)
    } finally {
      // In finally so that each render call is paired with onAfterRender, even if texture or
      // operator work throws.
      listener?.onAfterRender()
    }
  }


  fun onSurfaceCreated(config: EGLConfig) {
    GLES20.glClearColor(clearColor.component1(), clearColor.component2(), clearColor.component3(), clearColor.component4())
    synchronized(this) {
      // Drops any frame flagged before this call, so the next render does not latch it; it takes
      // the same lock as onFrameAvailable and render.
      dirty = false
    }
  }

  /**
   * Release the contained OpenGL resources and detach from the camera.
   */
  fun release() {
    // Frees the cached texture and operator with the release functions given in the constructor,
    // then passes this renderer to camera.v and camera.k.
    cameraOperation.release()
    correctionOperation.release()
    camera.v(this)
    camera.k(this)
  }
}
