package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Draws the animated views on a hardware layer while the animation runs, and drops it at the end. */
open class AnimatorEndListener(private vararg val views: View?) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        views.forEach { it?.setLayerType(View.LAYER_TYPE_HARDWARE, null) }
    }

    override fun onAnimationEnd(animation: Animator) {
        views.forEach { it?.setLayerType(View.LAYER_TYPE_NONE, null) }
    }

    override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)
}
