/*
 * Renders an image sticker layer that switches to an animated GIF texture when the sticker source
 * reports the GIF format. checkType decides the mode. glSetup builds the GifTexture, and refresh
 * or refreshSync reloads its stream through loadGifTask. Both fall back to the base layer's
 * refresh when the source is not a GIF or its stream cannot be opened. While in GIF mode,
 * glTexture returns the GIF texture, and each draw first moves it to the video's presentation
 * time.
 */
package ly.img.android.pesdk.backend.layer

import android.opengl.GLES20
import androidx.annotation.Keep

import java.io.InputStream

import app.gif.texture.GifTexture
import ly.img.android.opengl.textures.GlTexture

import render.RenderRequest

import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils.LoopingTask

/**
 * Image sticker layer that can also render animated GIF stickers.
 */
@Keep
open class AnimatedStickerGlLayer internal constructor(
    stateHandler: StateHandler,
    settings: ImageStickerLayerSettings
) : ImageStickerLayer(stateHandler, settings) {

    /**
     * Null until glSetup opens a GIF stream; loadGifTask later reloads this same instance rather
     * than creating a new one.
     */
    var gifTexture: GifTexture? = null
    private var isGif: Boolean = false

    private val videoState by lazy {
        this.stateHandler.getOrCreate(VideoState::class.java)
    }

    /**
     * Runs queued through refresh or directly through refreshSync; it re-checks the format on
     * every run, so a sticker whose asset changes to or from a GIF switches paths here.
     */
    private val loadGifTask = object : LoopingTask(
        "AnimatedStickerGlLayer" +
                System.identityHashCode(null)
    ) {
        override fun run() {
            checkType()
            if (isGif) {
                if (isSetupDone()) {
                    val gifTexture = gifTexture
                    var inputStream: InputStream? = null
                    try {
                        inputStream = settings.currentStickerAsset
                            .source
                            .rawStream
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // A missing stream or texture leaves GIF mode, so glTexture falls back to the
                    // base texture, which the base refresh then loads.
                    if (inputStream != null && gifTexture != null) {
                        gifTexture.loadStream(inputStream)
                        spriteWidth = gifTexture.width
                        spriteHeight = gifTexture.height
                    } else {
                        isGif = false
                        super@AnimatedStickerGlLayer.refresh()
                    }
                }

            } else {
                super@AnimatedStickerGlLayer.refresh()
            }
        }
    }


    private fun checkType() {
        isGif = settings.currentStickerAsset.source
            .getImageFormat() == ImageFileFormat.GIF
    }

    override fun afterGlSetupDone() {
        if (isGif) {
            refreshSync()
        } else {
            super.afterGlSetupDone()
        }
    }

    override var glTexture: GlTexture
        get() = (if (isGif) gifTexture else null) ?: super.glTexture
        set(value) {
            super.glTexture = value
        }

    override fun glSetup(): Boolean {
        var isSetUp = super.glSetup()
        // The format is checked only after the base setup, and the GIF texture is built only when
        // that setup succeeded.
        checkType()
        if (isGif && isSetUp) {
            var inputStream: InputStream? = null
            try {
                inputStream = settings.currentStickerAsset.source.rawStream
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (inputStream != null) {
                val texture = GifTexture()
                texture.setFilterParams(GLES20.GL_LINEAR)
                texture.loadStream(inputStream)
                spriteWidth = texture.width
                spriteHeight = texture.height
                gifTexture = texture
            } else {
                isGif = false
            }
            // These flags are set on every GIF branch, even when the stream failed to open and
            // isGif was reset.
            isCacheLoading = false
            isSetUp = true
            isInitialTextureRendered = true
        }
        return isSetUp
    }


    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: RenderRequest) {
        if (isGif) {
            // Negative times are clamped to zero before dividing by 1,000,000, so 2,500,000,000
            // becomes 2500; the second argument is true whenever the video is not playing.
            val presentationTime = videoState.presentationTime.coerceAtLeast(0)
            gifTexture?.setTime(presentationTime / 1000000, !videoState.isPlaying)
        }
        super.onDrawLayer(requested)
    }

    override fun refresh() {
        loadGifTask.request()
    }

    /**
     * In GIF mode the reload runs on the calling thread and always reports true.
     */
    override fun refreshSync(): Boolean {
        return if (isGif) {
            loadGifTask.run()
            true
        } else {
            super.refreshSync()
        }
    }
}
