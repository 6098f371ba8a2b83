package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Shows the views when an alpha animation starts and hides those that end fully transparent. */
open class HideViewsListener(private vararg val views: View?) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        views.forEach { it?.visibility = View.VISIBLE }
    }

    override fun onAnimationEnd(animation: Animator) {
        views.forEach { view ->
            if (view != null && view.alpha == 0f) {
                view.visibility = View.INVISIBLE
            }
        }
    }
}
