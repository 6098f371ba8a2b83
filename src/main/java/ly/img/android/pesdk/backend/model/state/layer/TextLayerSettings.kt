package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.layer.LayerConstants
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * State of a text layer: what it shows ([stickerConfig]) and, besides the placement of
 * [SpriteLayerSettings], the width of the text box and the size of its text (the height of 1000
 * text layout units), both relative to the longer image side. A negative [stickerWidth] means
 * that the layer has not fitted the width yet.
 */
open class TextLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    @Keep
    constructor(stickerConfig: TextStickerConfig) : this() {
        this.stickerConfig = stickerConfig
    }

    var stickerConfig: TextStickerConfig by property(
        TextStickerConfig("", Paint.Align.LEFT, FontAsset.SYSTEM_FONT, Color.WHITE, Color.TRANSPARENT),
        RevertStrategy.CLONE_REVERT, true, "TextLayerSettings.CONFIG"
    )

    /** Width of the text box relative to the longer image side, negative until it is fitted. */
    var stickerWidth: Double by property(-1.0, RevertStrategy.PRIMITIVE)

    /** Size of the text (1000 layout units) relative to the longer image side. */
    var stickerHeight: Double by property(0.05, RevertStrategy.PRIMITIVE)

    /** Whether the layer was placed already (else it is placed in the middle of the stage). */
    val hasPosition: Boolean
        get() = freeze

    override val optionsToolId: String?
        get() = "imgly_tool_text_options"

    override fun toEventKey(event: String): String = "TextLayerSettings.$event"

    override fun createLayerInstance(): LayerCallbacks = LayerConstants(stateHandler!!, this)

    /**
     * Places the sprite: centre relative to the image, rotation, width of the text box and size of
     * the text relative to the longer image side.
     */
    fun setPosition(x: Double, y: Double, rotation: Float, width: Double, height: Double) {
        scrollX = x
        scrollY = y
        rotate = rotation
        stickerWidth = width
        stickerHeight = height
        freeze = true
        notifyChange("TextLayerSettings.SpriteLayer.POSITION")
    }

    /** Tells the layer and the panels that [stickerConfig] was changed in place. */
    fun notifyConfigChanged() {
        notifyChange("TextLayerSettings.CONFIG")
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel) = TextLayerSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TextLayerSettings>(size)
        }
    }
}
