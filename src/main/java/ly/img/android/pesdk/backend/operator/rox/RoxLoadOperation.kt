/*
 * Renders the editor's source image for each render request, either from a texture supplied by the
 * request or by drawing the needed region of a tiled source texture into a new framebuffer
 * texture. glSetup must run before doOperation, because it creates the lateinit tile texture,
 * attaches its change listener and applies the source through updateSource once the load state
 * knows the source kind. In preview mode, each render also draws a square crop into the
 * companion-held thumbnail texture. The flags hadSource, isImageSource and needsLoadNotify carry
 * state between calls to control completeness flags and the one-time preload notification.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.SourceTileTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import render.RenderRequest
import resources.R
import kotlin.math.roundToInt

/**
 * This operation loads the editor source into a [SourceTileTexture] and renders the requested region of it.
 *
 */
open class RoxLoadOperation : RoxGlOperation() {
    private val previewShape: GlRect by SetupInit { GlRect() }

    /**
     * Last URI applied to the tile texture; updateSource skips all work while loadSettings.source
     * still equals it.
     */
    private var sourceUri: Uri? = null

    private lateinit var sourceTileTexture: SourceTileTexture
    private var released = false
    private var isImageSource = false
    /**
     * Set when a ready source texture was returned, so the next tile-drawn render re-derives
     * isImageSource.
     */
    private var hadSource = false

    private val estimatedFactor = 1F
    override val estimatedMemoryConsumptionFactor: Float
        get() = estimatedFactor

    /**
     * Ensures onSourcePreloaded fires once per applied source; updateSource resets it to true.
     */
    private var needsLoadNotify = true

    private val loadState: LoadState by lazy {
        stateHandler.getOrCreate(LoadState::class.java)
    }

    companion object {
        @Suppress("DEPRECATION")
        var previewTexture: GlFrameBufferTexture? by GlContextBase.PropertyDelegate { null }
    }

    override fun doOperation(requested: RenderRequest): GlTexture {
        val sourceTexture = sourceTextureAsRequestedOrNull(requested)
        if (sourceTexture != null) {
            hadSource = true
            if (requested.isPreviewMode) {
                val preview_texture = previewTexture
                if (preview_texture != null) {
                    val previewRect = MultiRect.obtain(0, 0, requested.width, requested.height)
                    // make it 1:1
                    val edge = minOf(previewRect.width, previewRect.height)
                    previewRect.setSizeAtEdge(edge, edge, null)
                    preview_texture.draw(sourceTexture, previewRect, requested.width, requested.height)
                    previewRect.recycle()
                }
            }
            return sourceTexture
        }

        // Final renders of anything but an image source are reported incomplete.
        if (!requested.isPreviewMode && !isImageSource) flagAsIncomplete()

        if (hadSource) {
            hadSource = false
            // Recomputed only on the first tile-drawn render after a ready source texture was
            // used.
            isImageSource =
                    sourceTileTexture.isLoaded && loadState.sourceKind == LoadState.SourceKind.IMAGE
        }

        if (requested.isPreviewMode) {
            if (released) {
                released = false
            }
        } else if (!sourceTileTexture.isLoaded) {
            // set the source again while the tiles are not loaded
            updateSource()
        }

        val texture = GlFrameBufferTexture.create(requested.width, requested.height)
        texture.setFilter(GLES20.GL_LINEAR)
        // The last argument is true only for final renders; drawn is false when the tiles could
        // not be drawn.
        val drawn = sourceTileTexture.draw(requested.region, texture, !requested.isPreviewMode)

        // A failed draw marks the result incomplete; the first successful image draw notifies the
        // load state.
        if (!drawn) flagAsIncomplete()
        else if (needsLoadNotify && isImageSource) {
            needsLoadNotify = false
            loadState.onSourcePreloaded()
        }

        if (requested.isPreviewMode) {
            val preview_texture = previewTexture
            if (preview_texture != null) {
                val previewRegion = MultiRect.obtain(requested.region)

                // make it 1:1
                val edge = minOf(previewRegion.width, previewRegion.height)
                previewRegion.setSizeAtEdge(edge, edge, null)
                sourceTileTexture.draw(
                        previewRegion,
                        preview_texture,
                        false
                )
                previewRegion.recycle()
            }
        }

        // canCache becomes true only in the image branch of updateSource, so other sources stay
        // dirty after every render.
        if (!canCache) flagAsDirty()


        return texture
    }

    private val saveState: EditorSaveState by lazy {
        stateHandler.getOrCreate(EditorSaveState::class.java)
    }

    private val loadSettings: LoadSettings by lazy {
        stateHandler.getOrCreate(LoadSettings::class.java)
    }

    open fun updateSource() {
        if (this::sourceTileTexture.isInitialized) {
            val uri = loadSettings.source
            if (sourceUri != uri) {

                when (loadState.sourceKind) {
                    LoadState.SourceKind.VIDEO -> isImageSource = false
                    // A broken source shows the error drawable and leaves isImageSource unchanged.
                    LoadState.SourceKind.BROKEN -> {
                        val errorImageSource =
                                ImageSource.create(R.drawable.imgly_broken_or_missing_file)
                        sourceTileTexture.setSource(errorImageSource, false)
                    }
                    else -> {
                        isImageSource = true
                        val imageSource =
                                ImageSource.create(loadSettings.source)
                        // The second argument is whether an export is running at the time the
                        // source is set.
                        sourceTileTexture.setSource(imageSource, saveState.isExportRunning)
                        canCache = true
                    }
                }

                needsLoadNotify = true
                sourceUri = uri
            }
        }
    }

    override fun glSetup(): Boolean {
        var willDraw = false
        if (!this::sourceTileTexture.isInitialized) {
            sourceTileTexture = SourceTileTexture()
            sourceTileTexture.setOnChangeListener {
                // Tile changes request a redraw except during export.
                if (!saveState.isExportRunning) flagAsDirty()
            }

            // Thumbnail side is 72 scaled by density, e.g. density 2.0 gives 144x144.
            previewTexture = GlFrameBufferTexture(
                    width = (uiDensity * 72).roundToInt(),
                    height = (72 * uiDensity).roundToInt()
            ).apply {
                setFilter(GLES20.GL_LINEAR)
            }
        }

        // Setup reports it will draw only once the source kind is known.
        if (loadState.isSourceKnown()) {
            updateSource()
            willDraw = true
        }


        return willDraw
    }

    override fun onRelease() {
        super.onRelease()
        // Cleared again by the next preview render in doOperation.
        released = true
    }
}
