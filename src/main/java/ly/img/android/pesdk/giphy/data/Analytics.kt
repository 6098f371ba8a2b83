package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * Kept so shrinking does not strip or rename this class, whose fields are filled by the serialized names.
 */
@Keep
data class Analytics(
        @field:SerializedName("onclick") val onclick: Onclick?,
        @field:SerializedName("onload") val onload: Onload?,
        @field:SerializedName("onsent") val onsent: Onsent?
)
