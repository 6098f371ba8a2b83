package interaction

import android.view.HapticFeedbackConstants
import android.view.View

/** Feedback for a tapped list item. */
object ItemClickHandler {
    @JvmStatic
    fun onItemClicked(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
