/*
 * A Button that shows a default gallery label when its layout sets no text.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import jp.forkiz.app.R

/** The camera screen's button that opens the gallery. */
class GalleryButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : Button(context, attrs) {
    init {
        // This init block runs after the superclass has applied the XML attributes, so any text
        // set in the layout is kept.
        if (text.isNullOrEmpty()) setText(R.string.pesdk_camera_button_gallery)
    }
}
