/*
 * A speech-bubble text view placed over an anchor view. attachWith creates it, adds it to the
 * window content frame through the hangIn setter and stores the anchor. positionAt and showText
 * move it with translation so the bubble's arrow points at a point relative to the anchor. The
 * bubble is kept inside the screen width, and the arrow shifts by however much the bubble was
 * pushed. updatePath rebuilds the outline when the size or arrow offset changes, and onDraw fills
 * it before the text.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import binding.StateBindable
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClassArrayLoader
import ly.img.android.pesdk.utils.LongClamp
import res.Colors
import kotlin.math.roundToInt

class ValueTooltip @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), StateBindable {
  companion object {
    /**
     * These colours are read in init, so changing them affects only tooltips created afterwards.
     */
    @JvmField
    var thumbColorRes: Int = Colors.thumbColor
    @JvmField
    var textColorRes: Int = Colors.textColor

    @JvmStatic
    fun attach(view: View) = attachWith(view)

    /**
     * A null text becomes empty.
     */
    fun attachWith(view: View, text: String? = null) = ValueTooltip(view.context).apply {
      this.text = (text ?: "")
      hangIn = view.rootView.findViewById(android.R.id.content)
      anchorView = view
    }
  }

  private var anchorView: View? = null

  private val path = Path()
  private val paint = Paint()
  private val anchorLocation = intArrayOf(0, 0)
  private val ownLocation = intArrayOf(0, 0)
  private val screenSize = intArrayOf(0, 0)
  private var offsetThumbX = 0f
  private var anchorX: Float = 0f
  private var anchorY: Float = 0f

  /**
   * Each read refills the shared screenSize array from the current display metrics and returns
   * that same array.
   */
  private val screenMaxPos: IntArray
    get() {
      val displayMetrics = context.resources.displayMetrics
      screenSize[0] = displayMetrics.widthPixels
      screenSize[1] = displayMetrics.heightPixels
      return screenSize
    }

  /**
   * Reassigning removes the view from the previous group and adds it to the new one with
   * wrap-content size. Null only removes it.
   */
  private var hangIn: ViewGroup? = null
    set(value) {
      field?.removeView(this)
      field = value
      value?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

  private fun setOffsetThumbX(offsetThumbX: Float) {
    if (offsetThumbX != this.offsetThumbX) {
      this.offsetThumbX = offsetThumbX
      updatePath()
    }
  }

  override var stateHandler: StateHandler

  private var density: Float

  init {
    density = context.resources.displayMetrics.density

    // Edit-mode previews get a fresh StateHandler instead of one taken from the view context.
    stateHandler = if (!isInEditMode) {
      StateHandler.fromViewContext(context)
    } else {
      StateHandler(context)
    }
    paint.apply {
      isAntiAlias = true
      color = ClassArrayLoader.getColor(context, thumbColorRes, null)
    }
    setWillNotDraw(false)
    // The bottom padding exceeds the top by 10 dp, the arrow height used in updatePath.
    setPadding(
      (density * 10).roundToInt(),
      (density * 5).roundToInt(),
      (density * 10).roundToInt(),
      (density * 15).roundToInt()
    )
    setTextColor(ClassArrayLoader.getColor(context, textColorRes, null))
  }

  @Synchronized
  private fun updatePath() {
    // The outline is a rectangle down to height minus 10 dp, with a 20 dp wide arrow whose tip is
    // at centerX on the bottom edge. For example, width 200, density 1 and offset 0 put the base
    // from 90 to 110 and the tip at 100.
    val offsetY = 10 * density
    val centerX = width / 2f + offsetThumbX
    path.reset()
    path.moveTo(0f, 0f)
    path.lineTo(width.toFloat(), 0f)
    path.lineTo(width.toFloat(), height - offsetY)
    path.lineTo(LongClamp.clamp(centerX + 20 * density / 2f, 0f, width.toFloat()), height - offsetY)
    path.lineTo(centerX, height.toFloat())
    path.lineTo(LongClamp.clamp(centerX - 20 * density / 2f, 0f, width.toFloat()), height - offsetY)
    path.lineTo(0f, height - offsetY)
    path.lineTo(0f, 0f)
    path.close()
  }

  fun detach() {
    hangIn = null
    anchorView = null
  }

  fun showText(text: String, atX: Float = anchorX, atY: Float = anchorY) {
    setText(text)
    positionAt(atX, atY)
  }

  override fun onDraw(canvas: Canvas) {
    // The path is filled first so that super draws the text on top of it.
    canvas.drawPath(path, paint)
    super.onDraw(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updatePath()
  }

  fun positionAt(atX: Float, atY: Float) {
    anchorView?.getLocationOnScreen(anchorLocation)
    getLocationOnScreen(ownLocation)
    // This keeps the bubble centre at least half a width from both screen edges, in
    // anchor-relative x. For example, an anchor at screen x 0, width 100 and atX 20 clamp to 50.
    // The arrow offset becomes -30, so the tip still points at 20.
    val currentOffsetThumbX = LongClamp.clamp(atX, 0 - anchorLocation[0] + width / 2f, screenMaxPos[0] - width / 2f - anchorLocation[0])
    anchorX = atX
    anchorY = atY
    setOffsetThumbX(atX - currentOffsetThumbX)
    // x and ownLocation both include the current translation, so posX is the anchor's screen x
    // expressed in the parent's coordinates.
    val posX: Float = (x - ownLocation[0] + anchorLocation[0])
    val posY: Float = (y - ownLocation[1] + anchorLocation[1])
    translationX = (currentOffsetThumbX + posX - width / 2f)
    // Lifts the bubble by its height so the arrow tip lands at atY below the anchor's top.
    translationY = (atY + posY - height)
  }
}
