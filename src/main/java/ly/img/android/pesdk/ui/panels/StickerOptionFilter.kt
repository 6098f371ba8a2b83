/*
 * Filters sticker option items by id: an item passes only if its id is in the given list, and the
 * item with id 15 passes only while the panel reports the sticker option visible, after its
 * activated flag is set from the current sticker's removeBackground value.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList

class StickerOptionFilter internal constructor(private val list: ArrayList<Int>, private val panel: StickerOptionToolPanel) : FilteredDataSourceList.ItemFilter {

    override fun accept(item: Any?): Boolean {
        return matches(item as OptionItem)
    }

    fun matches(item: OptionItem): Boolean {
        if (list.contains(item.id)) {
            when (item.id) {
                15 -> {
                    val settings = panel.stickerSettings
                    // With no sticker settings, the option is treated as not activated.
                    val shouldByActivated = settings?.removeBackground ?: false

                    // Keeps the option's activation state in sync with the selected sticker
                    val option = item as? ActivatableOption
                    if (option == null || shouldByActivated != option.activated) {
                        option?.activated = shouldByActivated
                        panel.listAdapter.invalidateItem(item)
                    }

                    return panel.isStickerOptionVisible
                }
            }
            return true
        }
        return false
    }
}
