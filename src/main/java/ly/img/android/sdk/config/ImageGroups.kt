package ly.img.android.sdk.config

/**
 * Item Description: Separate settings for the top, right, bottom and left groups
 *
 * @property top Separate settings for the top group
 * @property right Separate settings for the right group
 * @property bottom Separate settings for the bottom group
 * @property left Separate settings for the left group
 */
class ImageGroups {
    /**
     * Every side is nullable, so a missing group arrives as null and the caller decides what that
     * means.
     */
    var top: FrameImageGroup? = null

    var right: FrameImageGroup? = null

    var bottom: FrameImageGroup? = null

    var left: FrameImageGroup? = null
}
