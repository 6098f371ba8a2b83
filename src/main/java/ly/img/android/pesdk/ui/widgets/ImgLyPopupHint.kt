/*
 * A dismissible hint overlay. Inflating the layout at construction wires the confirm and close
 * buttons to one click listener. show fills in the title and text, adds the view to the given root
 * group and fades it in. A button click tells the listener whether confirm was pressed, then
 * removes the view. container holds the group the hint is shown in; while it is set, show does
 * nothing.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.license.ViewIds
import res.Layouts
import res.ResourceIds

class ImgLyPopupHint @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
  private var onCloseListener: OnCloseListener? = null
  private var container: ViewGroup? = null

  /**
   * The confirm button reports closedPositive as true, the close button as false.
   */
  private val clickListener = View.OnClickListener {
    onCloseListener?.onClose(it.id == ResourceIds.popupButton)
    dismiss()
  }

  /**
   * Clears container after removing the view so that a later show can add the hint again.
   */
  private fun dismiss() {
    container?.removeView(this)
    container = null
  }

  /**
   * Wraps the lambda in an OnCloseListener and returns this through apply, so the call can be
   * chained before show.
   */
  fun setOnCloseListener(listener: (closedPositive: Boolean) -> Unit) = apply {
    onCloseListener = object : OnCloseListener {
      override fun onClose(closedPositive: Boolean) {
        listener(closedPositive)
      }
    }
  }

  fun show(title: String, content: String, rootView: View) {

    // A hint already on screen is left unchanged, so a second show before closing keeps the first
    // title and text.
    if (container == null) {
      // rootView must be a ViewGroup; any other view makes this cast throw ClassCastException.
      val group = rootView as ViewGroup
      // Set Title
      findViewById<TextView>(ResourceIds.popupTitle)?.text = title
      findViewById<TextView>(ResourceIds.popupText)?.text = content

      id = ViewIds.popupHint

      group.addView(this)
      container = group

      // init animation
      alpha = 0f

      val set = AnimatorSet()
      // Animates from the alpha of 0 set just above to fully opaque, over the 300 ms set next.
      set.playTogether(ObjectAnimator.ofFloat(this, "alpha", alpha, 1.0f))
      set.duration = 300
      set.start()
    }

  }

  interface OnCloseListener {
    fun onClose(closedPositive: Boolean)
  }

  init {
    View.inflate(context, Layouts.popupHint, this).run {
      findViewById<View>(ResourceIds.popupButton).setOnClickListener(clickListener)
      findViewById<View>(ResourceIds.popupCloseButton).setOnClickListener(clickListener)
    }
  }
}
