package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.layer.TextDesignLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks

/**
 * State of a text design layer: the text, the design that lays it out (with the seed of its random
 * choices), the color, whether the text is cut out of a filled box (inverted) with the padding of
 * that box (relative to the sprite size), and the placement of [SpriteLayerSettings] with the size
 * relative to the longer image side.
 */
open class TextDesignLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    @Keep
    constructor(textDesign: TextDesign) : this() {
        this.textDesign = textDesign
    }

    var text: String by property("", RevertStrategy.PRIMITIVE, true, "TextDesignLayerSettings.TEXT")

    var textDesign: TextDesign by property(TextDesignBlocks() as TextDesign, RevertStrategy.PRIMITIVE, true, "TextDesignLayerSettings.CONFIG")

    var seed: Long by property(0L, RevertStrategy.PRIMITIVE, true, "TextDesignLayerSettings.SEED")

    var color: Int by property(Color.WHITE, RevertStrategy.PRIMITIVE, true, "TextDesignLayerSettings.COLOR")

    var isInverted: Boolean by property(false, RevertStrategy.PRIMITIVE, true, "TextDesignLayerSettings.INVERT")

    var padding: Double by property(0.05, RevertStrategy.PRIMITIVE, true, "TextDesignLayerSettings.PADDING")

    /** The sprite size relative to the longer image side. */
    var size: Double by property(0.75, RevertStrategy.PRIMITIVE)

    /** Width / height of the laid out design. */
    var aspect: Double by property(1.0, RevertStrategy.NONE)

    /** True until the size has been fitted once to a design that is taller than wide. */
    var isSizeAdjustPending: Boolean by property(true, RevertStrategy.PRIMITIVE)
        private set

    override val optionsToolId: String?
        get() = "imgly_tool_text_design_options"

    override fun toEventKey(event: String): String = "TextDesignLayerSettings.$event"

    override fun createLayerInstance(): LayerCallbacks = TextDesignLayer(stateHandler!!, this)

    /** Places the sprite: centre relative to the image, rotation, size relative to the longer image side. */
    fun setPosition(x: Double, y: Double, rotation: Float, size: Double) {
        scrollX = x
        scrollY = y
        rotate = rotation
        this.size = size
        freeze = true
        notifyChange("TextDesignLayerSettings.SpriteLayer.POSITION")
    }

    /** Sets the size fitted to a tall design (once). */
    fun applyAspectSize(size: Double) {
        this.size = size
        isSizeAdjustPending = false
        notifyChange("TextDesignLayerSettings.SpriteLayer.POSITION")
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignLayerSettings> {
            override fun createFromParcel(source: Parcel) = TextDesignLayerSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignLayerSettings>(size)
        }
    }
}
