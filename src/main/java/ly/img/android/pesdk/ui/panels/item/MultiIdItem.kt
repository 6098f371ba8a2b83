package ly.img.android.pesdk.ui.panels.item

/**
 * A list item that stands for several ids, so that a lookup by any of them finds it.
 */
interface MultiIdItem {
    val ids: List<String>
}
