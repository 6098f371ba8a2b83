/*
 * Draws a text sticker as an OpenGL sprite layer. TextLayout measures and lays out the text from
 * TextLayerSettings; refreshTexture rebuilds the layout and asks for a texture sized to the
 * sprite's on-screen size, which TextDrawTask paints into a GlCanvasTexture under renderLock,
 * either on its own thread or directly when forced. onDrawLayer shows that cached texture in
 * preview mode, but for final renders draws the text directly into a texture covering the
 * requested region; both paths end in StickerProgram with a crop-based rect transformation.
 * isBitmapInvalid and isRenderPending coordinate refreshes across threads, so that a refresh
 * arriving during a texture render is replayed once the render finishes. Touch input moves, scales
 * and rotates the sprite with snapping from SnappingHelper and writes the result back to the
 * settings.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import snapping.SnappingHelper
import ly.img.android.opengl.textures.GlCanvasTexture
import editor.layer.CornerBracket
import editor.layer.LineHandlePair
import events.StateChangeListener
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.SpriteVector
import ly.img.android.pesdk.utils.LongClamp
import ly.img.android.pesdk.utils.MathUtils2
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchGesture
import ly.img.android.pesdk.utils.TransformDiffUtils
import render.RenderRequest
import ly.img.android.opengl.programs.StickerProgram
import text.TextLayout
import ly.img.android.pesdk.backend.model.chunk.PoolKey
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.ui.activity.StateHandlerProvider
import ly.img.android.pesdk.utils.ThreadUtils.BackgroundTask
import ly.img.android.pesdk.utils.ThreadUtils.MainThreadTask
import ly.img.android.pesdk.utils.ThreadUtils.NamedThread
import ly.img.android.pesdk.utils.clamp

/**
 * Registers with the settings only while attached to the UI; events arrive in onStateChangeEvent.
 */
open class LayerConstants(stateHandler: StateHandler, private val settings: TextLayerSettings) : SpriteLayer(stateHandler, settings), StateChangeListener {

    companion object {
        /**
         * Mutable JVM static fields shared by every instance; changing them affects all text
         * layers at once.
         */
        @JvmField
        var isOutlineEnabled = false

        @JvmField
        var isAutoSizeEnabled = true

        /**
         * RGBA components in the 0..1 range, passed to the sticker program as its back color.
         */
        @JvmField
        var backgroundColor = floatArrayOf(0.094117647f, 0.094117647f, 0.094117647f, 1f)

        @JvmField
        var defaultStrokeWidth = 10f
        @JvmField
        var defaultShadowRadius = 0.05f
        @JvmField
        var defaultShadowDx = 0.05f
        @JvmField
        var defaultShadowDy = 0.05f
        @JvmField
        var defaultShadowScale = 0.05f
        @JvmField
        var defaultHasStroke = true
        @JvmField
        var defaultHasShadow = true

        /**
         * Angles the rotation can snap to.
         */
        @JvmField
        var rotationSnapAngles90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        @JvmField
        var rotationSnapAngles45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        /**
         * Refers to the same array object as rotationSnapAngles45, so element changes through
         * either name show in both, while reassigning one field does not affect the other.
         */
        @JvmField
        var rotationSnapAnglesFine = rotationSnapAngles45


  /**
   * Prepares the sticker config on a background task, then posts UpdateRunnable, which calls
   * refreshTexture.
   */
  internal class TextSetupTask(
      name: String,
      private val layer: LayerConstants
  ) : BackgroundTask(name) {
    override fun run() {
      layer.settings.stickerConfig.prepare()
      UpdateRunnable(layer).post()
    }
  }

  internal class TextDrawTask(
      name: String,
      private val layer: LayerConstants
  ) : NamedThread(name) {
    /**
     * Holds renderLock for the whole render so concurrent runs on this layer do not overlap.
     */
    override fun run() {
      val renderLock = layer.renderLock
      renderLock.lock()
      try {
        // Returns before setup, but the finally block still clears isBitmapInvalid and posts
        // renderRunnable.
        if (!layer.isSetupDone()) return

        val worker = layer.textLayout.renderer.flush()
        val bounds = worker.createBounds()

        // Clamps the requested size to 1..2048 pixels on each side before resizing the texture.
        val newWidth = layer.renderSize[0].clamp(1, 2048)
        val newHeight = layer.renderSize[1].clamp(1, 2048)

        if (newWidth >= 1 && newHeight >= 1) {
          val glTextureOf = layer.glTexture

          glTextureOf.setSize(newWidth, newHeight)

          val bitmap = glTextureOf.lockCanvas()
          if (bitmap != null) {
            try {
              bitmap.drawColor(0x00000000, PorterDuff.Mode.CLEAR)

              // Scales the canvas so the text bounds fill the texture, e.g. 400x100 bounds into an
              // 800x200 texture doubles both axes.
              bitmap.scale(
                  newWidth / bounds.width(), newHeight / bounds.height()
              )
              val textSettings = layer.settings.stickerConfig

              layer.drawTextToCanvas(bitmap, textSettings, worker)
            } finally {
              glTextureOf.unlockCanvas()
            }
          }

          // Marks that a texture exists; in preview mode onDrawLayer draws the sprite only while
          // this is true.
          layer.isDraggingSprite = true
        }
        bounds.recycle()
      } finally {
        // Clearing the flag and posting renderRunnable lets a refresh that was queued meanwhile
        // run now.
        layer.isBitmapInvalid = false
        layer.renderRunnable.post()
        renderLock.unlock()
      }
    }
  }

  internal class UpdateRunnable(
      private val layer: LayerConstants
  ) : MainThreadTask() {
    override fun run() {
      layer.refreshTexture()
    }
  }

  internal class ObjectFactory : () -> StickerProgram {
    override operator fun invoke(): StickerProgram {
      return StickerProgram()
    }
  }

  internal class CanvasFactory : () -> GlCanvas {
    override operator fun invoke(): GlCanvas {
      return GlCanvas()
    }
  }

  /**
   * Produces textures with linear filtering.
   */
  internal class TextureFactory : () -> GlCanvasTexture {
    override operator fun invoke(): GlCanvasTexture {
      val textureBuffer = GlCanvasTexture()
      textureBuffer.setFilterMode(
          GLES20.GL_LINEAR
      )
      return textureBuffer
    }
  }

  internal class TextLayerTransformSource(
      private val stateHolder: StateHandlerProvider
  ) : () -> SettingsState {
    /**
     * Looks up the state model again on every call instead of caching it.
     */
    override fun invoke(): SettingsState =
        stateHolder.stateHandler.getOrCreate(
            TransformSettings::class.java
        )
  }

  internal class TextLayerLoadStateSource(
      private val stateHolder: StateHandlerProvider
  ) : () -> SettingsState {
    override fun invoke(): SettingsState =
        stateHolder.stateHandler.getOrCreate(
            LoadState::class.java
        )
  }

    }

    private val textStickerConfig: TextStickerConfig
        get() = settings.stickerConfig

    // States
    private var touchStartX: Float = 0f
    private var touchStartY: Float = 0f

    private var isRotating: Boolean = false
    private var isTouchActive: Boolean = false
    private var isTextReady: Boolean = false
    private var isDraggingSprite: Boolean = false
    /**
     * Volatile because TextDrawTask writes these on its own thread while other threads read them.
     */
    @Volatile private var isRenderPending: Boolean = false
    @Volatile private var isBitmapInvalid: Boolean = false
    private var hasOutline: Boolean = false

    /**
     * Looked up on first use and cached after that.
     */
    private val transformSettingsLazy = lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val transformSettings: TransformSettings get() = transformSettingsLazy.value

    private val loadStateLazy = lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val loadState: LoadState get() = loadStateLazy.value

    // Local
    private val rendererName = "TextRenderer" + System.identityHashCode(this)

    private val fontSizeVector = SpriteVector()
    private val touchVector = SpriteVector()
    private val scaleVector = SpriteVector()

    private var isImageSizeChanged: Boolean = true

    /**
     * Recomputed when setImageRect has set isImageSizeChanged or the cached size is empty; the
     * factory clears the flag.
     */
    private val imageSize: ImageSize by ResettableLazy(
            resetCondition = { value -> isImageSizeChanged || value.isEmpty },
            factory = {
                isImageSizeChanged = false
                return@ResettableLazy loadState.imageSize
            }
    )

    /**
     * Size to which the bitmap is rendered.
     */
    private val renderSize = intArrayOf(0, 0)

    /**
     * Size of the most recently requested render, reset to zero when a new render is needed.
     */
    private val lastRenderSize = intArrayOf(0, 0)

    /**
     * Holds the text, paint and width; its renderer is what TextDrawTask and final renders draw
     * from.
     */
    private val textLayout = TextLayout()

    private val fillPaint = Paint()

    // UI
    private val uiController = LineHandlePair()

    /**
     * Built from the companion defaults at construction, so later changes to those statics do not
     * reach existing layers.
     */
    private val shadowRenderer = SnappingHelper(defaultStrokeWidth, defaultShadowDx, defaultShadowRadius, defaultShadowDy, defaultShadowScale, defaultHasShadow, defaultHasStroke, rotationSnapAnglesFine, stateHandler)

    /**
     * Padding around the text bounds, one fifth of the line height, e.g. 10 for a line height of
     * 50.
     */
    private val defaultTextWidth: Float
        get() {
            return textLayout.lineHeight / 5
        }

    private val glTexture: GlCanvasTexture by SetupInit { GlCanvasTexture() }

    private val glLayerRect: GlLayerRect by SetupInit { GlLayerRect() }

    private val glProgramSticker: StickerProgram by SetupInit { StickerProgram() }

    private val renderLock: ReentrantLock = ReentrantLock()
    /**
     * System.identityHashCode(null) is 0, so the name is rendererName followed by 0.
     */
    private val renderTask = TextDrawTask("${rendererName}${System.identityHashCode(null)}", this)
    /**
     * Runs after each texture render: redraws, then replays a refresh that was requested while the
     * texture was being rendered.
     */
    private val renderRunnable = object : ThreadUtils.ThreadTask() {
        override fun run() {
            render()
            if (isRenderPending) {
                isRenderPending = false
                refreshTexture()
            }
        }
    }

    private val fontLoadRunnable = object : ThreadUtils.ThreadTask() {
        override fun run() {
            loadBitmapCache()
        }
    }

    private val fontLoader = TextSetupTask("FontLoader_" + System.identityHashCode(this) + System.identityHashCode(null), this)

    // init
    init {
        // Starting fontLoader here begins config preparation as soon as the layer is constructed.
        willDrawUi = true
        fontLoader.start()
    }

    private val bitmapPaint = Paint().apply {
        isFilterBitmap = true
    }

    // methods

    private fun applyTextConfig() {
        val textStickerConfig = settings.stickerConfig
        val text = textStickerConfig.text

        with(textLayout) {
            // Applies the config's typeface and alignment to the layout paint before setting the
            // text.
            setTextWithPaint(text, false, paint.apply {
                typeface = textStickerConfig.typeface
                textAlign = textStickerConfig.align
            })
        }

        // The outline pass is only used when the global flag is on and the text contains blocked
        // characters.
        hasOutline = isOutlineEnabled && TextLayout.hasBlockedChars(text)
        // Layers that already have a position keep their stored size; new ones are placed in the
        // middle of the stage.
        if (settings.hasPosition) {
            applyTextScale()
        } else {
            updateLayoutFromSprite()
        }

        textLayout.updateRenderer()

        // On the first call isTextReady is still false, so this returns without work; glSetup also
        // refuses until the flag below is set.
        refreshTexture()
        isTextReady = true
        render()
    }

    private val textLayoutBounds: MultiRect
        get() = if (ThreadUtils.isUiThread()) {
            textLayout.getBounds(MultiRect.obtain())
        } else {
            textLayout.renderer.getDrawBounds(MultiRect.obtain())
        }

    private fun updateUIElements() {
        obtainSpriteDestinationRect(imageToScreenUITransformation)
        val vec = SpriteVector.obtain()
        vec.setup(imageToScreenUITransformation, imageSize.width.toFloat(), imageSize.height.toFloat())
        vec.setSource(settings.scrollX, settings.scrollY, settings.stickerWidth, settings.rotate, settings.stickerHeight)
        val unusedRect = MultiRect.obtain()
        // Places the handle pair at the sprite's source position and rotation, then scales it so
        // its base size matches the sprite's destination rect.
        uiController.parentMatrix = imageToScreenUITransformation
        uiController.setPosition(vec.sourceX, vec.sourceY)
        uiController.rotation = vec.sourceRotation
        unusedRect.recycle()
        val spriteRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        uiController.setScale(spriteRect.width / uiController.baseWidth, spriteRect.height / uiController.baseHeight)
        spriteRect.recycle()
        vec.recycle()
    }

    /**
     * Fits the text width into the visible stage and stores the resulting width in the settings.
     */
    protected fun applyFontSizeFromVector() {
        val vec = obtainSpriteVector(imageToScreenUITransformation)
        fontSizeVector.setup(imageToScreenUITransformation, imageSize.width.toFloat(), imageSize.height.toFloat())

        val stickerRect = showState.obtainStageRect()
        // Sizes are normalized to a 1000-unit stage, e.g. stage size 2000 gives factor 2, so a
        // 1080-wide stage becomes 540 units before clampWidth.
        val normalizeFactor = vec.destinationStageSize / 1000f
        val unscaledMinWidth = textLayout.clampWidth((stickerRect.width / normalizeFactor).roundToInt())
        fontSizeVector.scale = unscaledMinWidth * normalizeFactor
        stickerRect.recycle()

        // Stores the resulting relative size as the sticker width, replacing any earlier value.
        settings.stickerWidth = fontSizeVector.relativeSize
        vec.recycle()
    }

    /**
     * Positions a new sprite at the stage center with a scale of 0.75 of the shorter stage side
     * and no rotation, e.g. a 1000x800 stage gives scale 600.
     */
    protected open fun updateLayoutFromSprite() {
        val pool = PoolKey.obtain()
        val vec = obtainSpriteVector(imageToScreenUITransformation)
        // Every pooled object is queued and tracked so the single pool.recycle at the end returns
        // them all.
        pool.recycleQueue.add(vec)
        pool.track(vec)

        val stickerRect = showState.obtainStageRect()
        pool.recycleQueue.add(stickerRect)
        pool.track(stickerRect)
        vec.setDestination(
                stickerRect.centerX(),
                stickerRect.centerY(),
                min(stickerRect.width, stickerRect.height) * .75f,
                0.05f * min(stickerRect.width, stickerRect.height),
                0f)

        settings.setPosition(vec.relativeX, vec.relativeY, vec.sourceRotation, vec.relativeSize, vec.relativeStageSize)
        // Keeps the sprite's mirroring in step with the image flip.
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped) {
            settings.flipHorizontal()
        }

        // Runs last, so its width replaces the relative size saved just above.
        applyFontSizeFromVector()

        pool.recycle()
    }

    fun applyTextScale() {
        val vec = obtainSpriteVector(imageToScreenUITransformation)

        // Inverse of applyFontSizeFromVector: layout width in 1000-unit stage space, e.g. source
        // size 0.3 on stage size 1 gives 300.
        val fontWidth = (vec.sourceSize * 1000f) / vec.sourceStageSize
        textLayout.setWidth(fontWidth.roundToInt())

        vec.recycle()
    }

    open fun obtainSpriteDestinationRect(transformation: TransformMatrix): MultiRect {
        val vec = obtainSpriteVector(transformation)
        val scaleNormalize = vec.sourceStageSize / 1000f

        val textBounds = textLayoutBounds
        // Centers the bounds on the origin by shifting half the right and bottom edges, pads by
        // defaultTextWidth, then scales from the 1000-unit stage to source stage size; the caller
        // recycles the result.
        textBounds.offset(-textBounds.rightPos / 2f, -textBounds.bottomPos / 2f)
        textBounds.inflate(defaultTextWidth)
        textBounds.scale(scaleNormalize)
        vec.recycle()
        return textBounds
    }

    open fun obtainSpriteMatrix(): TransformMatrix {
        val vec = obtainSpriteVector(null)
        val result = TransformMatrix.obtain()

        // Flips around the sprite position before rotating, so a mirrored sprite still rotates
        // about the same point; the caller recycles the matrix.
        result.postTranslate(vec.sourceX, vec.sourceY)
        if (settings.isHorizontalFlipped) {
            result.postScale(-1f, 1f, vec.sourceX, vec.sourceY)
        }
        result.postRotate(vec.sourceRotation, vec.sourceX, vec.sourceY)

        vec.recycle()
        return result
    }

    open fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        val vec = obtainSpriteVector(imageToScreenUITransformation)
        val textBounds = textLayoutBounds

        // Uses the destination stage size, so the bounds are in screen units, and recenters them
        // before mapping by position, flip and optional rotation.
        val scaleNormalize = vec.destinationStageSize / 1000f
        textBounds.offset(-textBounds.rightPos / 2f, -textBounds.bottomPos / 2f)
        textBounds.inflate(defaultTextWidth)
        textBounds.scale(scaleNormalize)
        textBounds.offset(-textBounds.centerX(), -textBounds.centerY())

        val mat = TransformMatrix.obtain()

        mat.postTranslate(vec.x, vec.y)
        if (settings.isHorizontalFlipped) {
            mat.postScale(-1f, 1f, vec.x, vec.y)
        }
        if (withRotation) {
            mat.postRotate(vec.rotation, vec.x, vec.y)
        }
        mat.mapRect(textBounds)
        mat.recycle()

        vec.recycle()
        return textBounds
    }

    /**
     * Returns a pooled vector filled from the current settings; the caller must recycle it.
     */
    open fun obtainSpriteVector(transformation: TransformMatrix?): SpriteVector {
        val vec = SpriteVector.obtain()
        vec.setup(transformation, imageSize.width.toFloat(), imageSize.height.toFloat())
        vec.setSource(settings.scrollX, settings.scrollY, settings.stickerWidth, settings.rotate, settings.stickerHeight)
        return vec
    }

    // callbacks
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    override fun onDrawLayer(requested: RenderRequest) {
        val pool = PoolKey.obtain()
        // Headless renderers always take the final-render path.
        val isPreviewRequest = requested.isPreviewMode && !isHeadlessRenderer
        val rgn = requested.region

        val destRect = obtainSpriteDestinationRect(requested.transformation)
        pool.recycleQueue.add(destRect)
        pool.track(destRect)

        // In preview mode nothing is drawn until a texture has been rendered; final renders always
        // draw.
        if (isDraggingSprite || !isPreviewRequest) {
            val colorFilterRect = transformSettings.getCropRectInTransformation(requested.transformation)
            pool.recycleQueue.add(colorFilterRect)
            pool.track(colorFilterRect)

            val mat = obtainSpriteMatrix()
            pool.recycleQueue.add(mat)
            pool.track(mat)
            mat.postConcat(requested.transformation)

            // Render the texture
            if (isPreviewRequest) {
                // draw the texture on the glLayerRect
                glLayerRect.setShape(destRect, mat, rgn)
                glLayerRect.setTextureRect(destRect, mat, colorFilterRect)

                // Posts loadBitmapCache, which re-renders the texture only when the on-screen size
                // moved by more than 128 px.
                fontLoadRunnable.post()
            } else {
                // Create a final processing texture
                val workerSafe = textLayout.renderer.workerSafeCopy()
                glLayerRect.setShape(rgn, null, rgn)
                glLayerRect.setTextureRect(rgn, null, colorFilterRect)

                val source = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
                val target = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

                val canvasMatrix = TransformMatrix.obtainIn(pool)
                val bounds = workerSafe.createBounds()
                pool.recycleQueue.add(bounds)
                pool.track(bounds)

                bounds.offset(-bounds.leftPos, -bounds.topPos)
                bounds.getCornerPoints(source)
                destRect.getCornerPoints(target)
                // Maps the text bounds' corners onto the destination rect's corners, then applies
                // the sprite and request transforms.
                canvasMatrix.setFromPoints(source, target)
                canvasMatrix.postConcat(mat)

                // Moves into region-local pixels, e.g. a region starting at (100, 50) shifts by
                // (-100, -50).
                canvasMatrix.postTranslate(-rgn.leftPos, -rgn.topPos)

                if (rgn.width > 1f || rgn.height > 1f) {
                    glTexture.apply {
                        setSize(rgn.width.roundToInt(), rgn.height.roundToInt())
                        lockCanvas()?.let { canvas ->
                            try {
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                canvas.setMatrix(canvasMatrix)
                                val config = settings.stickerConfig
                                drawTextToCanvas(canvas, config, workerSafe)
                            } finally {
                                unlockCanvas()
                            }
                        } ?: run {
                            // Without a canvas the frame is flagged incomplete and the method
                            // returns early, recycling the pool first.
                            flagAsIncomplete()
                            pool.recycle()
                            return
                        }
                    }
                }
            }

            // Crop rect relative to the region, e.g. region 1000x500 with crop center (500, 250)
            // and width 800 gives 0.5, 0.5, ratio 2 and width 0.8.
            val fr = floatArrayOf(
                    colorFilterRect.centerX() / rgn.width, // f_center_x
                    colorFilterRect.centerY() / rgn.height, // f_center_y
                    rgn.width / rgn.height, // f_ratio
                    colorFilterRect.width / rgn.width, // f_width
                    colorFilterRect.height / rgn.height) // f_height

            if (!glTexture.isValid) {
                // texture setup was invalid
                flagAsIncomplete()
                // Clearing this stops preview drawing until TextDrawTask renders a new texture.
                isDraggingSprite = false
            } else {
                glProgramSticker.useProgram(glTexture.textureType)
                glLayerRect.enable(glProgramSticker)
                glProgramSticker.apply {
                    setTexture(glTexture)
                    setColorFilter(settings.colorFilter)
                    setBackColor(backgroundColor)
                    setRatio(fr[2])
                    setRectTransformation(fr[0], fr[1], fr[3], fr[4])
                }
                glLayerRect.draw()
                glLayerRect.disable()
            }
        }

        pool.recycle()
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        // Handles and snapping guides are drawn only in edit mode; the snapping helper gets both
        // the unrotated and the rotated screen bounds.
        if (settings.isInEditMode) {
            val pool = PoolKey.obtain()
            val renderer = shadowRenderer

            val transformBounds = obtainSpriteScreenBounds(false)
            pool.recycleQueue.add(transformBounds)
            pool.track(transformBounds)
            val bounds = obtainSpriteScreenBounds(true)
            pool.recycleQueue.add(bounds)
            pool.track(bounds)

            val vec = obtainSpriteVector(imageToScreenUITransformation)
            pool.recycleQueue.add(vec)
            pool.track(vec)

            val stickerRect = showState.obtainStageRect()
            pool.recycleQueue.add(stickerRect)
            pool.track(stickerRect)

            renderer.draw(canvas, vec, transformBounds, bounds, stickerRect)
            pool.recycle()

            updateUIElements()
            uiController.draw(canvas)
        }
    }

    override fun onMotionEvent(event: TouchGesture) {
        val pool = PoolKey.obtain()

        // Touches are ignored unless the layer is movable; the three vectors are re-set from the
        // current transformation on every event.
        if (isMovable) {
            updateUIElements()

            touchVector.setup(imageToScreenUITransformation, imageSize.width.toFloat(), imageSize.height.toFloat())
            fontSizeVector.setup(imageToScreenUITransformation, imageSize.width.toFloat(), imageSize.height.toFloat())
            scaleVector.setup(imageToScreenUITransformation, imageSize.width.toFloat(), imageSize.height.toFloat())

            val shouldPreserveAspectRatio = false

            val bounds = obtainSpriteScreenBounds()
            pool.recycleQueue.add(bounds)
            pool.track(bounds)

            val gestureBounds = showState.mapRect(imageToScreenUITransformation, MultiRect.obtain(pool))

            if (event.isEnded) {
                touchVector.setSource(settings.scrollX, settings.scrollY, settings.stickerWidth, settings.rotate, settings.stickerHeight)

                val uiPart = uiController.findChildAtPosition(event.parent.getPoint(0))
                // A hit on the part whose pointerId equals LineHandlePair.lineColor enters the
                // size-only mode handled by isRotating.
                if (uiPart != null && uiPart.pointerId == LineHandlePair.lineColor) {
                    isRotating = true
                    isTouchActive = true
                    val vec = uiController.pivotVector
                    vec.setPosition(uiPart.x, uiPart.y)
                    scaleVector.update(vec.x, vec.y)
                    vec.recycle()

                    scaleVector.relativeSize = settings.stickerWidth
                } else {
                    isRotating = false
                    // Otherwise only a CornerBracket hit keeps the start point pinned during the
                    // gesture.
                    isTouchActive = uiPart is CornerBracket
                }
                if (isTouchActive) {
                    touchStartX = touchVector.x
                    touchStartY = touchVector.y
                    event.parent.setLastPoint(touchStartX, touchStartY)
                }

                val transform = event.parent.history
                pool.recycleQueue.add(transform)
                pool.track(transform)
                val distance = transform.distance

                // Snaps the start position and rotation before the gesture begins, then clears the
                // helper's snap state.
                touchVector.update(
                        shadowRenderer.snapStartX(touchVector.x, gestureBounds, bounds),
                        shadowRenderer.snapStartY(touchVector.y, gestureBounds, bounds),
                        rotation = shadowRenderer.snapRotation(touchVector.rotation, distance))

                shadowRenderer.reset()
            } else if (event.isActionUp) {
                shadowRenderer.reset()
            } else {
                if (isTouchActive) {
                    event.parent.setLastPoint(touchStartX, touchStartY)
                }

                if (isRotating) {
                    val transform = event.parent.history
                    // New scale is the start scale plus twice the change in finger distance, never
                    // below one line height in stage units, e.g. line height 40 on stage size 2000
                    // gives a floor of 80.
                    val currentDistance0 = scaleVector.scale + TransformDiffUtils.getDistanceDiff(transform, scaleVector.x, scaleVector.y) * 2f
                    val currentDistance = (textLayout.lineHeight * touchVector.sourceStageSize / 1000f)
                    fontSizeVector.scale = currentDistance0.coerceAtLeast(currentDistance)

                    settings.stickerWidth = fontSizeVector.relativeSize
                    transform.recycle()

                    // render/update the text
                    applyTextScale()
                } else {
                    // Move or resize
                    fontSizeVector.setDestination(touchVector.x, touchVector.y, touchVector.scale, touchVector.destinationStageSize, touchVector.rotation)

                    val transform = event.parent.history
                    pool.recycleQueue.add(transform)
                    pool.track(transform)

                    // Applies the gesture's translation, scale and rotation on top of the start
                    // state.
                    fontSizeVector.translate(transform.xDiff, transform.yDiff)
                    fontSizeVector.scale = fontSizeVector.scale * transform.scale
                    fontSizeVector.destinationStageSize = fontSizeVector.destinationStageSize * transform.scale
                    // Rotation snapping receives true when several pointers are down or a handle
                    // is held.
                    fontSizeVector.rotation = shadowRenderer.snapFormatRotation(fontSizeVector.rotation + transform.angleDiff, transform.distance, event.pointerCount > 1 || isTouchActive || shouldPreserveAspectRatio)

                    // alter shape position ( and detect snap force )
                    fontSizeVector.setPosition(shadowRenderer.snapX(fontSizeVector.x, gestureBounds, bounds),
                            shadowRenderer.snapY(fontSizeVector.y, gestureBounds, bounds))

                    // keep the position inside the gesture bounds
                    fontSizeVector.setPosition(MathUtils2.clamp(fontSizeVector.x, gestureBounds.leftPos, gestureBounds.rightPos),
                            MathUtils2.clamp(fontSizeVector.y, gestureBounds.topPos, gestureBounds.bottomPos))

                    settings.setPosition(fontSizeVector.relativeX, fontSizeVector.relativeY, fontSizeVector.sourceRotation, fontSizeVector.relativeSize, fontSizeVector.relativeStageSize)

                    // Moves the start point by the snap offset so the next events continue from
                    // the snapped position.
                    if (shadowRenderer.hasSnapped) {
                        touchVector.translate(shadowRenderer.deltaX, shadowRenderer.deltaY)
                    }
                }
            }

            render()
        }
        pool.recycle()
    }

    override fun onRebound() {
        super.onRebound()
        isBitmapInvalid = false
        // A zero size makes the next updateRenderSize render unconditionally.
        lastRenderSize[0] = 0
        lastRenderSize[1] = 0
        render()
    }

    override fun onStateChangeEvent(event: String) {
        // Events before setup are ignored.
        if (!isSetupDone()) return
        var requestRender = true
        when (event) {
            "TextLayerSettings.CONFIG" -> {
                // refreshTexture calls render itself, so no extra render is requested here.
                refreshTexture()
                requestRender = false
            }
            "TextLayerSettings.SpriteLayer.COLOR_FILTER",
            "TextLayerSettings.SpriteLayer.POSITION" -> {
                // only a new render is needed
            }
            "TextLayerSettings.BOUNDING_BOX",
            "TextLayerSettings.STATE_REVERTED" -> {
                refreshTexture()
                requestRender = false
            }
            "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID",
            "TextLayerSettings.EDIT_MODE" -> {
                // only a new render is needed
            }
            else -> requestRender = false
        }

        if (requestRender) {
            render()
        }
    }

    /**
     * Synchronized because both TextDrawTask and onDrawLayer call it, and both use fillPaint and
     * the renderer's paint.
     */
    @Synchronized
    open fun drawTextToCanvas(canvas: Canvas, config: TextStickerConfig, workerSafe: TextLayout.Renderer) {
        val paint = workerSafe.paint
        fillPaint.color = config.backgroundColor
        val rect = workerSafe.createBounds()

        canvas.save()
        try {
            canvas.translate(-rect.leftPos, -rect.topPos)
            // The background color fills the whole text bounds before the text is drawn.
            canvas.drawRect(rect, fillPaint)

            if (hasOutline) {
                val scale = 4f
                // The outline is drawn at a quarter of the resolution on each side, e.g. 400x200
                // bounds give a 100x50 bitmap, and stretched back over the rect.
                val outline = Bitmap.createBitmap((rect.width / scale).roundToInt(), (rect.height / scale).roundToInt(), Bitmap.Config.ARGB_8888)
                Canvas(outline).apply {
                    save()

                    this.scale(1 / scale, 1 / scale)
                    translate(-rect.leftPos, -rect.topPos)

                    paint.color = Color.WHITE
                    workerSafe.draw(this, true)
                    paint.apply {
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                        style = Paint.Style.FILL_AND_STROKE
                        strokeWidth = scale * 2
                    }
                    workerSafe.draw(this, false)
                    // Resets the shared renderer paint to plain fill so the foreground pass below
                    // is not affected.
                    paint.apply {
                        style = Paint.Style.FILL
                        xfermode = null
                    }

                    restore()
                }
                canvas.drawBitmap(outline, null, rect, bitmapPaint)
            }

            rect.recycle()

            // Foreground text is drawn last, on top of the background and the outline.
            paint.color = config.foregroundColor
            workerSafe.draw(canvas, false)
        } finally {
            canvas.restore()
        }
    }

    override fun afterGlSetupDone() {
        // Forces a synchronous texture render as soon as GL setup has finished.
        refreshTexture(true)
    }

    override fun glSetup(): Boolean {
        // GL setup is refused until applyTextConfig has laid out the text.
        if (!isTextReady) {
            return false
        }
        isBitmapInvalid = false
        lastRenderSize[0] = 0
        lastRenderSize[1] = 0
        return true
    }

    override fun setImageRect(rect: Rect) {
        // Takes the current image transformation and marks the image size for reload before
        // reapplying the config.
        imageToScreenUITransformation = showState.obtainImageTransformation()
        isImageSizeChanged = true
        applyTextConfig()
    }

    fun syncTransformSettings(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped) {
            settings.flipHorizontal()
        }
    }

    // methods

    open fun updateRenderSize(renderWidth: Int, renderHeight: Int, immediately: Boolean) {
        // Ignore changes when not set up (unless forced) or when rendering headless.
        if ((immediately || isSetupDone()) && !isHeadlessRenderer) {
            val width = LongClamp.clamp(renderWidth, 128, 2048)
            val height = LongClamp.clamp(renderHeight, 128, 2048)

            val firstRenderRequest = lastRenderSize[0] == 0 || lastRenderSize[1] == 0
            // Re-renders only on the first request or when a side changes by more than 128 px,
            // e.g. 600 to 700 keeps the current texture.
            val widthChanged = 128 < abs(renderWidth - lastRenderSize[0])
            val heightChanged = 128 < abs(renderHeight - lastRenderSize[1])

            if (firstRenderRequest || widthChanged || heightChanged) {
                lastRenderSize[0] = width
                lastRenderSize[1] = height
                renderSize[0] = width
                renderSize[1] = height

                if (immediately) {
                    // Immediate requests render on the calling thread; others run on the task's
                    // own thread.
                    renderTask.run()
                } else {
                    renderTask.start()
                }
            } else {
                // No render is needed, so the invalid flag is cleared to let later refreshes run
                // directly.
                isBitmapInvalid = false
            }
        }
    }

    open fun refreshTexture(immediately: Boolean = false) {
        if (!isTextReady) return
        // While a texture render is in flight, only a pending mark is left, which renderRunnable
        // replays after TextDrawTask finishes.
        if (isBitmapInvalid && !immediately) {
            isRenderPending = true
        } else {
            isBitmapInvalid = true
            lastRenderSize[0] = 0
            lastRenderSize[1] = 0

            val workerSafe = textLayout
            val workerPaint = workerSafe.paint

            val typefaceUnchanged = workerPaint.typeface == textStickerConfig.typeface
            val textUnchanged = workerSafe.text == textStickerConfig.text

            if (!textUnchanged) {
                hasOutline = isOutlineEnabled && TextLayout.hasBlockedChars(textStickerConfig.text)
            }
            workerPaint.textAlign = textStickerConfig.align

            // If only the size or alignment changed, the existing layout is rescaled; otherwise
            // the text is rebuilt with the new typeface and text.
            if (typefaceUnchanged && textUnchanged) {
                // A negative sticker width means the size is derived from the on-screen vector.
                if (settings.stickerWidth < 0.0) {
                    // Then the size is calculated from a gui vector.
                    applyFontSizeFromVector()
                } else {
                    applyTextScale()
                }
            } else { // Typeface or text changed, so the text has to be rebuilt
                workerPaint.typeface = textStickerConfig.typeface
                workerSafe.invalidate(isAutoSizeEnabled)
                workerSafe.setTextKeepPaint(textStickerConfig.text, isAutoSizeEnabled)
                if (isAutoSizeEnabled) {
                    applyFontSizeFromVector()
                } else {
                    applyTextScale()
                }
            }

            workerSafe.updateRenderer()

            // Works out the texture size from the updated layout and renders now when immediately
            // is set.
            loadBitmapCache(immediately)
            render()
        }
    }

    /**
     * Updates the render size from the current on-screen size of the text.
     *
     * @param onBackend If `true` the update is done even before the setup and runs immediately.
     */
    open fun loadBitmapCache(onBackend: Boolean = false) {
        // Skips before setup unless onBackend is set, and always skips for headless renderers,
        // clearing the invalid flag so refreshes are not queued.
        if (!onBackend && !isSetupDone() || isHeadlessRenderer) {
            isBitmapInvalid = false
            return
        }

        val transformation = imageToScreenUITransformation
        val rect = obtainSpriteDestinationRect(transformation)
        val renderWidth = rect.width.roundToInt()
        val renderHeight = rect.height.roundToInt()
        updateRenderSize(renderWidth, renderHeight, onBackend)
        rect.recycle()
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun doRespondOnClick(event: TouchGesture): Boolean {
        val pool = PoolKey.obtain()
        val bounds = obtainSpriteDestinationRect(imageToScreenUITransformation)
        // Pads the hit area by 10 density-scaled pixels so small text stays easy to tap.
        bounds.inflate(uiDensity * 10)
        pool.recycleQueue.add(bounds)
        pool.track(bounds)
        val matrix = obtainSpriteMatrix()
        matrix.postConcat(imageToScreenUITransformation)
        pool.recycleQueue.add(matrix)
        pool.track(matrix)
        // Tests the first pointer against the padded rect in sprite space, mapped to the screen by
        // the sprite matrix.
        val result = event.isPointerInside(0, bounds, matrix)
        pool.recycle()
        return result
    }

    override fun isRelativeToCrop(): Boolean = false
}
