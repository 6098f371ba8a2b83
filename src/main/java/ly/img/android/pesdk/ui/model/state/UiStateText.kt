package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The text tool's choices that a new text layer starts from: font, colours and alignment, as last
 * picked in the text panels.
 */
class UiStateText : ImglyState() {

    /** The id of the font asset. */
    var fontId: String = "imgly_font_open_sans_bold"

    var foregroundColor: Int = Color.WHITE

    var backgroundColor: Int = Color.TRANSPARENT

    var align: Paint.Align = Paint.Align.CENTER
}
