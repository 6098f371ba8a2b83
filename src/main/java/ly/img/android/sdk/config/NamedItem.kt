package ly.img.android.sdk.config

/**
 * Item Description: NamedItem
 *
 * @property name Name of the Item
 * @property identifier The ID associated with the Item
 */
class NamedItem {
    /**
     * Both fields stay null until they are set.
     */
    var name: String? = null

    var identifier: String? = null
}
