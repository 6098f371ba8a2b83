package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.ToggleButton

/** The camera screen's toggle that shows or hides the filter list. */
class ExpandToggleButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ToggleButton(context, attrs)
