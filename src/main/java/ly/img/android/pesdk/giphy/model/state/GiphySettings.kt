package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the GIF sticker category: the service's API key, rating and language, the grid of
 * the picker and the query of the current session.
 */
open class GiphySettings : ImglySettings {
    /** API key of the GIF service; with none the picker makes no request. */
    var apiKey: String? by ImglySettings.SettingProperty<String?>(null, String::class.java, RevertStrategy.NONE, false)

    /** Content rating the results are limited to (for example "g"), or null for the service's default. */
    var rating: String? by ImglySettings.SettingProperty<String?>(null, String::class.java, RevertStrategy.NONE, false)

    /** Language of the search terms, or null for the service's default. */
    var language: String? by ImglySettings.SettingProperty<String?>(null, String::class.java, RevertStrategy.NONE, false)

    /** Width-to-height ratio of a grid cell. */
    var internalGridCellRatio: Float by ImglySettings.SettingProperty(1f, Float::class.javaObjectType, RevertStrategy.NONE, false)

    /** Number of grid columns. */
    var internalGridColumnCount: Int by ImglySettings.SettingProperty(5, Int::class.javaObjectType, RevertStrategy.NONE, false)

    /** The query typed in this session, shown again when the picker reopens. */
    var sessionValue: String by ImglySettings.SettingProperty("", String::class.java, RevertStrategy.NONE, false)

    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel) = GiphySettings(source)

            override fun newArray(size: Int) = arrayOfNulls<GiphySettings>(size)
        }
    }
}
