/*
 * Describes one side of a frame as start, tiled middle and end images, and converts it to the
 * backend FrameImageGroup.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource

class FrameImageGroup {
    var startURI: URI? = null
    var midURI: AssetURI? = null
    var midMode: FrameTileMode = FrameTileMode.REPEAT
    var endURI: URI? = null

    /**
     * Built lazily once on first read, so changes to the URIs or midMode after that are not
     * reflected. Each unset URI becomes a null ImageSource.
     */
    val native by lazy {
        ly.img.android.pesdk.backend.frame.FrameImageGroup(
            startURI?.let { ImageSource.create(it.uri) },
            midURI?.let { ImageSource.create(it.uri) },
            midMode.native,
            endURI?.let { ImageSource.create(it.uri) }
        )
    }
}
