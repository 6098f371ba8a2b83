package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The base of the editor's plain layout containers (e.g. SquareContainer), which only change how
 * their children are measured.
 */
abstract class BaseContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
