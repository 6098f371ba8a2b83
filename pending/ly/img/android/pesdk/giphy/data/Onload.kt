package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

@Keep
data class Onload(
    @field:c_2("url")
    val url: String?
)
