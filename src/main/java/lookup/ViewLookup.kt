package lookup

import android.view.View

/**
 * Finds a view of the same window by its id.
 */
object ViewLookup {
    @JvmStatic
    fun find(view: View, id: Int): View? = view.rootView.findViewById(id)
}
