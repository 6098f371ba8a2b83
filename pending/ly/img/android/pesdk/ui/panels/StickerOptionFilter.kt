package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList

class StickerOptionFilter internal constructor(private val list: ArrayList<Int>, private val panel: StickerOptionToolPanel) : FilteredDataSourceList.ItemFilter<OptionItem> {

    override fun accept(item: OptionItem): Boolean {
        return matches(item)
    }

    fun matches(item: OptionItem): Boolean {
        if (list.contains(item.id)) {
            when (item.id) {
                15 -> {
                    val settings = panel.stickerSettings
                    val shouldByActivated = settings?.doRemoveBackground2 ?: false

                    // Keeps the option's activation state in sync with the selected sticker
                    val option = item as? ActivatableOption
                    if (option == null || shouldByActivated != option.isActivated) {
                        option?.setActivated(shouldByActivated)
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
