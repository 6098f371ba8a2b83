package ly.img.android.pesdk.giphy.data

import D7.c_2

import androidx.annotation.Keep

/**
 * Kept so shrinking does not strip or rename this class, whose fields are filled by the c_2 names.
 */
@Keep
data class Analytics(
        @field:c_2("onclick") val onclick: Onclick?,
        @field:c_2("onload") val onload: Onload?,
        @field:c_2("onsent") val onsent: Onsent?
)
