package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Same shape as Onload; url is nullable, so callers must check it.
 */
@Keep
data class Onsent(
    @field:c_2("url")
    val url: String?
)
