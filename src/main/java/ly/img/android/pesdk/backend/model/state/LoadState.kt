package ly.img.android.pesdk.backend.model.state

import app.license.ProductType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * LoadState describes the source the editor got its original content from.
 */
open class LoadState : ImglyState() {

    private val settingsLazy = lazy { getOrCreate(LoadSettings::class.java) }
    private val loadSettings: LoadSettings
        get() {
            return settingsLazy.value
        }

    private var imageSourceValue: ImageSource? = null
    private var videoSourceValue: VideoSource? = null

    /**
     * Only the PESDK product sees the image source and only VESDK sees the video source; otherwise
     * these return null even after loading.
     */
    val imageSource: ImageSource?
        get() = if (product == ProductType.PESDK) imageSourceValue else null

    val videoSource: VideoSource?
        get() = if (product == ProductType.VESDK) videoSourceValue else null


    /**
     * Gives you the size of the image source.
     *
     * @return the size on success and  [ImageSize.EMPTY] on error
     */
    val imageSize: ImageSize
        // Falls back from image size to the rotated video size, then to ImageSize.EMPTY when
        // neither is available.
        get() = imageSource?.size ?: videoSource?.fetchFormatInfo()?.rotatedSize ?: ImageSize.EMPTY

    /**
     * The type of the current used source.
     */
    enum class SourceKind {
        UNKNOWN,
        BROKEN,
        IMAGE,
        VIDEO,
        MOTION_PHOTO
    }

    /**
     * Describes if it is a video or an image
     */
    var sourceKind = SourceKind.UNKNOWN
        private set

    /**
     * Describe whether or not the image source is broken.
     */
    open val isBroken: Boolean
        get() = sourceKind == SourceKind.BROKEN

    /**
     * Describes if the source is known
     */
    open fun isSourceKnown(): Boolean {
        return sourceKind != SourceKind.UNKNOWN
    }


    private var sourceInfoLoading = false

    /**
     * Resolves the kind of the source set in the [LoadSettings].
     */
    open fun loadSource() {
        val uri = loadSettings.source

        // A missing uri marks the source broken without dispatching IS_READY or any error event.
        if (uri == null) {
            sourceKind = SourceKind.BROKEN
            sourceInfoLoading = false
            return
        }

        sourceKind = SourceKind.UNKNOWN
        this.imageSourceValue = null
        val imageSource = ImageSource.create(uri)
        if (imageSource.isSupportedImage) {
            this.imageSourceValue = imageSource
            sourceKind = SourceKind.IMAGE
        }

        // This reads the product-gated getter, so under VESDK a video is probed even when the
        // image was supported.
        if (this.imageSource == null) {
            val videoSource = VideoSource.create(uri)
            if (videoSource.fetchFormatInfo() != null) {
                this.videoSourceValue = videoSource
                sourceKind = SourceKind.VIDEO
            }
            // The video source is kept even when no format info was found.
            this.videoSourceValue = videoSource
        }

        // Cleared before events are sent so a later editor show can start a new load.
        sourceInfoLoading = false

        // Any source that resolved to neither image nor video is reported as broken.
        if (sourceKind == SourceKind.UNKNOWN) {
            sourceKind = SourceKind.BROKEN
        }

        dispatchEvent("LoadState.IS_READY")

        reportSourceErrors()
    }

    /**
     * Starts loading the source info in the background once the editor is shown.
     */
    protected open fun onEditorShown(editorShowState: EditorShowState) {
        // The flag keeps repeated show events from starting several loader threads at once.
        if (editorShowState.isEditorShown() && !sourceInfoLoading) {
            sourceInfoLoading = true
            val name = "ImageSourcePathLoad" + System.identityHashCode(null)
            val loader = SourceInfoLoader(name, this)
            loader.execute()
        }
    }

    private fun reportSourceErrors() {
        if (sourceKind == SourceKind.BROKEN) dispatchEvent("LoadState.SOURCE_IS_BROKEN")
        if (isSourceUnsupported) dispatchEvent("LoadState.SOURCE_IS_UNSUPPORTED")
    }

    /**
     * True when the kind does not match the product, including BROKEN.
     */
    val isSourceUnsupported: Boolean
        get() = (product == ProductType.PESDK && sourceKind != SourceKind.IMAGE
                || product == ProductType.VESDK && sourceKind != SourceKind.VIDEO)

    fun onSourcePreloaded() {
        dispatchEvent("LoadState.SOURCE_PRELOADED")
    }

    fun onSourceBroken() {
        dispatchEvent("LoadState.SOURCE_IS_BROKEN")
    }

    /**
     * Loads the source info on a background thread.
     */
    private class SourceInfoLoader(name: String, private val state: LoadState) : ThreadUtils.NamedThread(name) {
        /**
         * Runs off the main thread, so listeners of these events are called from the loader
         * thread.
         */
        override fun run() {
            state.loadSource()
            state.dispatchEvent("LoadState.SOURCE_INFO")
        }
    }

}
