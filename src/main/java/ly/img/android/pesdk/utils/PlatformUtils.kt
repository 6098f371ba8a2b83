/*
 * Wraps a Kotlin function as a ValueAnimator update listener. On every frame update, the animator
 * is passed straight to that function.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator

object PlatformUtils {
    class FunctionAnimatorUpdateListener(private val function: (ValueAnimator) -> Unit) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
            function(animator)
        }
    }

}
