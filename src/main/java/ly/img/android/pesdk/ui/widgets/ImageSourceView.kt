/*
 * Shows a bitmap, drawable, resource id or ImageSource in an ImageView, decoding image sources
 * that need it on a background SourceLoader thread. Each setter wraps its input in a Content with
 * a fresh id. setContent either displays that Content at once or stores it as pending and starts
 * the loader. The loader claims the pending Content on the main thread, decodes it at the size
 * from getSize and passes the result back through setContentFromWorker. That result is shown only
 * if its id still matches pending. Pending state is read and written on the main thread, and the
 * loader's reads and writes are routed there.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.license.ApplicationHolder
import app.license.ProductType
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageSourceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr), ProviderState.Listener {
    /**
     * One display request with its id; worker results carry both the image source and its decoded
     * bitmap or drawable, under the id of the request they answer.
     */
    private inner class Content(
        val imageSource: ImageSource? = null,
        val bitmap: Bitmap? = null,
        val drawable: Drawable? = null,
        val resourceId: Int = 0,
        val id: Int = contentCounter++,
    ) {
        var isDisplayed = false // True once the content was handed to the ImageView.
        var isInUse = false // True while the worker thread owns this content; blocks re-dispatch until we hear back.

        /**
         * Sources that have a resource id and are static skip the worker and are set by resource
         * id directly.
         */
        val needsWorker = imageSource != null && (!imageSource.hasResourceId() || !imageSource.isStaticImage())
        /**
         * Read once when the Content is built, so a later scaleType change does not affect
         * existing contents.
         */
        private val scaledToView = scaleType != ImageView.ScaleType.CENTER

        // ImageView getWidth() might be 0. Hence the size is read again on the main thread.
        private var viewSize = ImageSize(0, 0)

        /**
         * Reads the size on the calling thread first and, if either side is 0, reads it again
         * synchronously on the main thread; an empty result is not kept, so the next call tries
         * again.
         */
        private fun resolveViewSize(): ImageSize {
            if (viewSize.isEmpty) {
                val w = width
                val h = height
                if (w > 0 && h > 0) {
                    viewSize = ImageSize(w, h)
                } else ThreadUtils.runOnMainThreadSync { viewSize = ImageSize(width, height) }
            }
            return viewSize
        }

        // Computed once and cached.
        private var cachedSize = ImageSize(0, 0)

        /**
         * Precedence is view size, bitmap, drawable, resource, image source, then 1x1. Example:
         * scaleType CENTER and a 200x100 bitmap gives 200x100, while FIT_CENTER in a 400x300 view
         * gives 400x300. A drawable with intrinsic width -1 takes the view width instead.
         */
        fun getSize(): ImageSize {
            if (cachedSize.isEmpty) {
                cachedSize = when {
                    scaledToView -> resolveViewSize()
                    bitmap != null -> ImageSize(bitmap.width, bitmap.height)
                    drawable != null -> ImageSize(
                        drawable.intrinsicWidth.takeIf { it > 0 } ?: resolveViewSize().width,
                        drawable.intrinsicHeight.takeIf { it > 0 } ?: resolveViewSize().height
                    )
                    resourceId != 0 -> BitmapUtils.getResourceSize(
                        ApplicationHolder.getAppContext().resources,
                        resourceId
                    ).let { ImageSize(it[0], it[1]) }
                    imageSource != null -> imageSource.getSize()
                    else -> ImageSize(1, 1)
                }
            }
            // An empty size is not cached, so a Content whose size was empty is measured again on
            // the next call.
            return cachedSize
        }
    }
    /**
     * When true the image should not change immediate after calling [.setImageSource].
     * It stays with the previous image until the new one is loaded. Use this to prevent
     * unwanted blinking during a direct live transition from one to another [ImageSource].
     */
    protected var lazyUpdate = false

    private val productType = ProductType.fromContext(context)
    private val sourceLoader: SourceLoader
    /**
     * Incremented by each Content built without an explicit id, giving each request its own id.
     */
    private var contentCounter = 0

    /**
     * The content that is next to be displayed.
     */
    private var pending: Content? = null

    /**
     * The last content that was sent to [android.widget.ImageView].
     */
    private var current: Content? = null

    init {
        val name = "ImageSourceView-SourceLoader-" + CyclicCounter.next()
        val viewName = name + System.identityHashCode(null)
        sourceLoader = SourceLoader(viewName, this)
    }

    /**
     * The state handler of the view's context, or null if there is none.
     */
    val stateHandler: StateHandler? = try {
        // With no state handler the view still works, but it does not register as a ProviderState
        // listener.
        StateHandler.getInstance(context)
    } catch (exception: StateHandler.StateHandlerException) {
        null
    }


    /**
     * The listener is registered only while attached, so a detached view is not kept by
     * ProviderState.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val providerState = stateHandler?.getState(
            ProviderState::class
        )

        providerState?.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val providerState = stateHandler?.getState(
            ProviderState::class
        )

        providerState?.removeListener(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A load that found an empty size leaves its Content marked in use. Clearing the flag
        // here, once the view first gets a real size, lets the restarted loader claim it again.
        if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && pending != null) {
            pending?.apply {
                isInUse = false
            }
            sourceLoader.start()
        }
    }

    /**
     * Runs on the main thread. A stale id or an empty size restarts the loader while something is
     * still pending, so a newer request or a later retry is picked up.
     */
    private fun setContentFromWorker(content: Content) {
        ThreadUtils.runOnMainThreadSync {
            if (pending != null && pending!!.id == content.id && !content.getSize().isEmpty) setContent(
                content
            ) else if (pending != null) sourceLoader.start()
        }
    }

    /**
     * Update the view with immediate effect.
     *
     * @param content the [Content] instance.
     */
    private fun setContent(content: Content) {
        // Worker results carry a bitmap or drawable, so they take the bitmap or drawable branch,
        // not the image source branch.
        if (content.bitmap != null) {
            pending = null
            content.isDisplayed = true
            super.setImageBitmap(content.bitmap)
        } else if (content.resourceId != 0) {
            pending = null
            content.isDisplayed = true
            super.setImageResource(content.resourceId)
        } else if (content.drawable != null) {
            pending = null
            content.isDisplayed = true
            super.setImageDrawable(content.drawable)
        } else if (content.imageSource != null && content.imageSource != current?.imageSource) {
            if (content.needsWorker) {
                pending = content
                if (!lazyUpdate) {
                    // Unless lazyUpdate is set, the old image is cleared while the new source
                    // decodes.
                    super.setImageDrawable(null)
                }
                sourceLoader.start()
            } else {
                pending = null
                content.isDisplayed = true
                super.setImageResource(content.imageSource.getResourceId())
            }
        } else if (content.imageSource == null) {
            pending = null
            content.isDisplayed = true
            super.setImageDrawable(null)
        }
        // Runs for every branch, so current always records the latest request, even one that
        // changed nothing.
        content.isInUse = false
        current = content
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        setContent(Content(bitmap = bitmap))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        setContent(Content(drawable = drawable))
    }

    override fun setImageResource(resId: Int) {
        setContent(Content(resourceId = resId))
    }

    fun setImageSource(source: ImageSource?) {
        // The source gets the context before any size or decode call needs it.
        source?.setContext(context)
        setContent(Content(imageSource = source))
    }


    class SourceLoader(name: String, private val view: ImageSourceView) :
        ThreadUtils.BackgroundTask(name) {

        override fun run() {
            // Claims the pending Content on the main thread; null means nothing is pending or
            // another run already owns it.
            val pendingContent = ThreadUtils.runOnMainThreadSync(PendingContent(view))
            pendingContent?.let { contents ->
                contents.imageSource?.let { imageSource ->
                    val contentSize = contents.getSize()
                    // An empty size is sent back unchanged. The main thread then restarts the
                    // loader, and that run finds the Content still in use and stops until
                    // onSizeChanged frees it.
                    if (!contentSize.isEmpty) {
                        // A GIF is kept as a drawable only when the flag is set, the product type
                        // is not PESDK and the format is GIF.
                        val showAsGifDrawable = useGifDrawable
                            && view.productType != ProductType.PESDK
                            && (imageSource.getImageFormat() === ImageFileFormat.GIF)

                        val isStateFul = imageSource.isStateful()
                        val content = when {
                            showAsGifDrawable -> view.Content(
                                drawable = imageSource.getDrawable(),
                                imageSource = imageSource,
                                id = contents.id,
                            )
                            isStateFul -> view.Content(
                                drawable = imageSource.createStateListDrawable(contentSize),
                                imageSource = imageSource,
                                id = contents.id,
                            )
                            else -> view.Content(
                                bitmap = imageSource.getBitmap(
                                    contentSize.width,
                                    contentSize.height,
                                    true,
                                    view.drawableState
                                ),
                                imageSource = imageSource,
                                id = contents.id,
                            )
                        }

                        // The result keeps the claimed id, so setContentFromWorker can tell
                        // whether it is still wanted.
                        view.setContentFromWorker(content)
                    } else {
                        view.setContentFromWorker(contents)
                    }
                }
            }
        }
    }

    private class PendingContent(private val view: ImageSourceView) : (() -> Content?) {
        override fun invoke(): Content? {
            val content = view.pending
            // Marking the Content in use stops a second loader run from decoding the same request.
            if (content != null && !content.isInUse) {
                content.isInUse = true
                return content
            }
            return null
        }
    }

    companion object {
        /**
         * Shared by every instance, so changing it affects all views that load afterwards.
         */
        @JvmField
        var useGifDrawable = true
    }
}
