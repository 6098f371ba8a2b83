package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.BaseContainerView

class SquareContainer @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyle: Int = 0
) : BaseContainerView(context, attributeSet, defStyle) {

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Both sides are measured with the larger of the two specs
    val max = Math.max(widthMeasureSpec, heightMeasureSpec)
    super.onMeasure(max, max)
  }
}
