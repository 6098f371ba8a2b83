/*
 * Measures itself as a square by passing one of the incoming specs, mode included, for both sides.
 * With a 1080 width spec and an 800 height spec, both sides get the 1080 spec. Equal sizes keep
 * the width spec.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import ly.img.android.pesdk.backend.views.abstracts.BaseContainerView

class SquareContainer @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyle: Int = 0
) : BaseContainerView(context, attributeSet, defStyle) {

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Both sides are measured with the spec of the larger size
    val max = if (MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec)) widthMeasureSpec else heightMeasureSpec
    super.onMeasure(max, max)
  }
}
