/*
 * Unhooks an ItemTouchHelper from its RecyclerView by attaching it to null, and can be passed
 * wherever a function of ItemTouchHelper is expected.
 */
package ly.img.android.pesdk.ui.widgets

import androidx.recyclerview.widget.ItemTouchHelper

internal object DetachTouchHelper : (ItemTouchHelper) -> Unit {
  fun detach(touchHelper: ItemTouchHelper) {
    touchHelper.attachToRecyclerView(null)
  }

  override fun invoke(touchHelper: ItemTouchHelper) {
    detach(touchHelper)
  }
}
