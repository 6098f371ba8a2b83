package ly.img.android.pesdk.ui.panels

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter

/** The view with this id in the top panel of the tool stack. */
fun <T : View> PanelTestActivity.panelView(id: Int): T =
    toolContainer.getChildAt(toolContainer.childCount - 1).findViewById(id)

/** Clicks the row of the list (by id, in the top panel) that shows the first item matching [match]. */
fun PanelTestActivity.clickItemWhere(listId: Int, match: (DataSourceInterface) -> Boolean) {
    val adapter = panelView<RecyclerView>(listId).adapter as ItemListAdapter
    clickItem(listId, (0 until adapter.itemCount).first { match(adapter.getEntityAt(it)) })
}

/** Runs the main looper (and gives the worker a moment) until the top panel of the tool stack is shown. */
fun PanelTestActivity.awaitTopPanel() {
    val menu = stateHandler[ly.img.android.pesdk.ui.model.state.UiStateMenu::class]
    val end = System.currentTimeMillis() + 5000
    while (!(menu.currentPanel.isInitiated && toolContainer.childCount > 0) && System.currentTimeMillis() < end) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(5)
    }
}
