/*
 * Transparent overlay that turns each touch into a CameraX focus-and-metering request and draws an
 * animated square at the touched point. startMetering builds a 50dp rect around the touch, resets
 * the colour and alpha, registers the view as the controller's focusListener and calls startFocus.
 * When the request completes, onFocusResult animates the colour and brings the alpha to full, then
 * fades the square out after a second. The focusColor and focusAlpha setters invalidate the view,
 * so the animators drive redraws.
 */
package ly.img.android.acs

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPointFactory

/**
 * Helper class to show the focus rect.
 *
 * @see CameraController
 */
class FocusRectView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs), CameraController.FocusListener {
  private val focusPaint = Paint()
  /**
   * Null until the first touch; onDraw asserts it non-null only when focusAlpha is nonzero, and
   * resetFocus sets the rect before raising the alpha.
   */
  private var focusRect: MultiRect? = null
  private val density = resources.displayMetrics.density
  protected var focusColor: Int = 0
    set(_focusColor) {
      field = _focusColor
      invalidate()
    }
  /**
   * Must stay public, because ObjectAnimator sets it by the property name "focusAlpha".
   */
  var focusAlpha = 0f
    set(_focusAlpha) {
      field = _focusAlpha
      invalidate()
    }
  private var animator: Animator? = null
  private val colorEvaluator = ArgbEvaluator()
  /**
   * Normalises view coordinates to the 0..1 range; for example, a touch at (540, 960) in a
   * 1080x1920 view becomes (0.5, 0.5).
   */
  private var pointFactory: MeteringPointFactory = object : MeteringPointFactory() {
    override fun convertPoint(x: Float, y: Float): PointF {
      return PointF(x / measuredWidth, y / measuredHeight)
    }
  }

  init {
    focusPaint.color = Color.WHITE
    focusPaint.style = Paint.Style.STROKE
    focusPaint.isAntiAlias = true
    focusPaint.strokeCap = Paint.Cap.ROUND
    focusPaint.strokeJoin = Paint.Join.ROUND
    focusPaint.style = Paint.Style.STROKE
  }

  /**
   * Cancels any running animation so an old fade cannot hide the new rect, and recycles the
   * previous rect, which came from MultiRect.obtain.
   */
  private fun resetFocus(focusRect: MultiRect) {
    if (animator != null) {
      animator!!.cancel()
    }
    this.focusRect?.recycle()
    this.focusRect = focusRect
    focusAlpha = 1f
    focusColor = Color.WHITE
    invalidate()
  }

  @Synchronized
  private fun startMetering(
      event: MotionEvent,
      width: Int,
      height: Int
  ) {
    // Example: at density 3 this gives 150px, so a touch at (500, 800) produces the rect 425, 725,
    // 575, 875.
    val rectWidth =
        (50 * density).roundToInt()
    val focusRect = MultiRect.obtain(
        (event.x - rectWidth / 2).toInt(),
        (event.y - rectWidth / 2).toInt(),
        (event.x + rectWidth / 2).toInt(),
        (event.y + rectWidth / 2).toInt()
    )
    resetFocus(focusRect)
    val cameraController = CameraController.getOrCreate(context)
    // Replaces any listener registered before, so only this view gets the next focus result.
    cameraController.focusListener = this
    val weightPoint = pointFactory.createPoint(
        event.x, event.y, areaSize
    )
    val weight = FocusMeteringAction.Builder(weightPoint).build()
    cameraController.startFocus(weight)
  }

  override fun onFocusResult(
      success: Boolean,
      cameraController: CameraController
  ) {
    if (animator != null) {
      animator!!.cancel()
    }
    val initAnimation =
        AnimatorSet()
    val intro =
        AnimatorSet()
    val colorAnimation = ValueAnimator.ofObject(
        colorEvaluator, focusColor, if (success) -0xff0100 else -0x10000
    )
    colorAnimation.addUpdateListener { animation -> updateFocusColor(this, animation) }
    intro.playTogether(
        ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 1F), colorAnimation
    )
    intro.duration = 500
    val fadeOut =
        AnimatorSet()
    // The start value is captured now; focusAlpha is normally 1 after resetFocus, so the fade runs
    // from 1 to 0.
    fadeOut.playTogether(ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 0F))
    // Timeline: 500ms intro, then a 1000ms hold, then a 500ms fade, about 2 seconds in total.
    fadeOut.startDelay = 1000
    fadeOut.duration = 500
    initAnimation.playSequentially(intro, fadeOut)
    animator = initAnimation
    initAnimation.start()
  }

  override fun onDraw(canvas: Canvas) {
    if (focusAlpha != 0f) {
      focusPaint.strokeWidth = 2 * density
      focusPaint.color = focusColor
      // Maps 0..1 to 0..255; for example, 0.5 becomes 128.
      focusPaint.alpha = Math.round(focusAlpha * 255)
      canvas.drawRect(focusRect!!, focusPaint)
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val clicked = super.onTouchEvent(event)
    // A metering request starts for every event delivered here, whatever the superclass returns.
    startMetering(event, measuredWidth, measuredHeight)
    return clicked
  }

  companion object {
    private val areaSize: Float = MeteringPointFactory.getDefaultPointSize()
    private fun updateFocusColor(
        focusRectView: FocusRectView,
        animation: ValueAnimator
    ) {
      // ArgbEvaluator yields boxed Int colours, so the cast matches the values from ofObject.
      focusRectView.focusColor = animation.animatedValue as Int
    }
  }
}
