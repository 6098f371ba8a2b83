package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The text design tool's choices that a new text design layer starts from: the design, its colour
 * and the index of that colour in the tool's colour list.
 */
class UiStateTextDesign : ImglyState() {

    /** The id of the text design asset. */
    var designIdentifier: String = "imgly_text_design_blocks"

    var color: Int = Color.WHITE

    var defaultColorIndex: Int = 0
}
