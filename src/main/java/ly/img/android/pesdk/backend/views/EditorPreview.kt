package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

/**
 * The editor's canvas, as the editor layout holds it: the layer canvas with the pause, resume
 * and release calls of the editor activity.
 */
open class EditorPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LayerCanvasView(context, attrs, defStyle) {

    /** Stops rendering while the activity is paused. */
    open fun pausePreview() {
        setRenderEnabled(false)
    }

    open fun resumePreview() {
        setRenderEnabled(true)
        updateGlSurface()
    }

    /** The activity finishes: nothing is rendered any more. */
    open fun releasePreview() {
        setRenderEnabled(false)
    }
}
