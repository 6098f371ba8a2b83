package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas
import binding.StateBindable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Use this draw class when you want to create a vector image by your self.
 *
 * For Example:
 * ```
 * class MyDrawableClass(context: Context?) : CanvasDecoderDrawable(context) {
 *   override fun calculateSize() = ImageSize(1024, 1024)
 *
 *   override fun draw(canvas: Canvas) {
 *     // All possible canvas operation here
 *   }
 * }
 * ```
 */
abstract class CanvasDecoderDrawable(val context: Context? = null) : StateBindable {
  /**
   * Left unset when context is null or the lookup fails; in that case, reading assets throws
   * UninitializedPropertyAccessException.
   */
  final override lateinit var stateHandler: StateHandler

  abstract fun calculateSize(): ImageSize
  abstract fun draw(canvas: Canvas)

  protected val assets: AssetConfig by lazy { stateHandler[AssetConfig::class.java] }

  init {
    context?.let {
      try {
        // Lookup errors are only printed, so construction never fails because of a missing
        // StateHandler.
        StateHandler.findInViewContext(it)?.let { handler -> stateHandler = handler }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

  }

  /**
   * This size will be the default View / Image size of this Drawable
   */
  val size: ImageSize by lazy {
    calculateSize()
  }
}
