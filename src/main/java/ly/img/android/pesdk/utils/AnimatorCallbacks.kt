/*
 * Adapts an Animator.AnimatorListener to up to five optional lambdas, each defaulting to a
 * do-nothing object. A canceled flag is cleared at start and set on cancel. The end callback uses
 * it to run the done action only for runs that were not canceled, while the done-or-canceled
 * action runs on every end.
 */
package ly.img.android.pesdk.utils

import android.animation.Animator

class AnimatorCallbacks(
    private val atStartAction: () -> Unit = NoOpStartAction,
    private val doneOrCanceledAction: () -> Unit = NoOpDoneOrCanceledAction,
    private val canceledAction: () -> Unit = NoOpCanceledAction,
    private val repeatAction: () -> Unit = NoOpRepeatAction,
    private val doneAction: () -> Unit = NoOpDoneAction
): Animator.AnimatorListener {

    /**
     * Cleared in onAnimationStart, so a listener reused for a new run does not keep a cancel from
     * an earlier run.
     */
    private var canceled: Boolean = false

    override fun onAnimationCancel(animation: Animator) {
        canceled = true
        canceledAction.invoke()
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel, so a canceled run fires
     * canceledAction, then doneOrCanceledAction, but never doneAction.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (!canceled) {
            doneAction.invoke()
        }
        doneOrCanceledAction.invoke()
    }

    override fun onAnimationRepeat(animation: Animator) {
        repeatAction.invoke()
    }

    override fun onAnimationStart(animation: Animator) {
        canceled = false
        atStartAction.invoke()
    }

    object NoOpStartAction : () -> Unit {
        override operator fun invoke() {}
    }
    object NoOpDoneOrCanceledAction : () -> Unit {
        override operator fun invoke() {}
    }
    object NoOpCanceledAction : () -> Unit {
        override operator fun invoke() {}
    }
    object NoOpRepeatAction : () -> Unit {
        override operator fun invoke() {}
    }
    object NoOpDoneAction : () -> Unit {
        override operator fun invoke() {}
    }
}
