/*
 * Holds the set of image renditions that Gson fills from one JSON object, with one property per
 * key named in each SerializedName annotation. Each rendition has its own type. A key missing from
 * the JSON leaves its property null, so readers must check for null before use.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class, which Gson builds by reflection.
 * Property names need not match the JSON keys, because Gson matches on SerializedName. The last
 * key starts with a digit, which no Kotlin identifier may, so it maps to a property spelled
 * differently.
 */
@Keep
data class Images (
    @SerializedName("downsized")
    val downsized: Downsized?,
    @SerializedName("downsized_large")
    val downsizedLarge: DownsizedLarge?,
    @SerializedName("downsized_medium")
    val downsizedMedium: DownsizedMedium?,
    @SerializedName("downsized_small")
    val downsizedSmall: DownsizedSmall?,
    @SerializedName("downsized_still")
    val downsizedStill: DownsizedStill?,
    @SerializedName("fixed_height")
    val fixedHeight: FixedHeight?,
    @SerializedName("fixed_height_downsampled")
    val fixedHeightDownsampled: FixedHeightDownsampled?,
    @SerializedName("fixed_height_small")
    val fixedHeightSmall: FixedHeightSmall?,
    @SerializedName("fixed_height_small_still")
    val fixedHeightSmallStill: FixedHeightSmallStill?,
    @SerializedName("fixed_height_still")
    val fixedHeightStill: FixedHeightStill?,
    @SerializedName("fixed_width")
    val fixedWidth: FixedWidth?,
    @SerializedName("fixed_width_downsampled")
    val fixedWidthDownsampled: FixedWidthDownsampled?,
    @SerializedName("fixed_width_small")
    val fixedWidthSmall: FixedWidthSmall?,
    @SerializedName("fixed_width_small_still")
    val fixedWidthSmallStill: FixedWidthSmallStill?,
    @SerializedName("fixed_width_still")
    val fixedWidthStill: FixedWidthStill?,
    @SerializedName("hd")
    val hd: Hd?,
    @SerializedName("looping")
    val looping: Looping?,
    @SerializedName("original")
    val original: Original?,
    @SerializedName("original_mp4")
    val originalMp4: OriginalMp4?,
    @SerializedName("original_still")
    val originalStill: OriginalStill?,
    @SerializedName("preview")
    val preview: Preview?,
    @SerializedName("preview_gif")
    val previewGif: PreviewGif?,
    @SerializedName("preview_webp")
    val previewWebp: PreviewWebp?,
    @SerializedName("480w_still")
    val wStill: WStill?
)
