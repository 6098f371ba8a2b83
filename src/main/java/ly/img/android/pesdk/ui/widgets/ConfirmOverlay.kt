package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.license.ViewIds
import resources.LayoutIds
import resources.ResourceIds

open class ConfirmOverlay(context: Context) : RelativeLayout(context) {

    companion object {
        /**
         * Looks the overlay up by the id that showIn assigns. Returns false when no view has that
         * id or it is not a ConfirmOverlay. Otherwise it closes the overlay as a negative choice,
         * so the listener receives false.
         */
        fun dismiss(rootView: View): Boolean {
            val findViewById = (rootView as ViewGroup).findViewById<View>(ViewIds.confirmOverlay)
            val viewById = findViewById as? ConfirmOverlay ?: return false
            viewById.falseClickListener.onClick(viewById)
            return true
        }
    }

    private var container: ViewGroup? = null

    /**
     * This listener is triggered when user made a choice
     */
    interface ResultListener {
        fun onResult(result: Boolean)
    }

    /**
     * Adapts a function to a [ResultListener], see [setOnResultListener]
     */
    private class FunctionResultListener(private val listener: (Boolean) -> Unit) : ResultListener {
        /**
         * This listener is triggered when user made a choice, either positive or negative. 'True' when positive.
         *
         * @param result True when positive choice made
         */
        override fun onResult(result: Boolean) = listener(result)
    }

    /**
     * this listener will be called when user made a choice
     * positive is true
     * otherwise false
     */
    private var resultListener: ResultListener? = null

    private val trueClickListener = OnClickListener { handleTrueClick(it) }

    private val falseClickListener = OnClickListener { handleFalseClick(it) }

    init {
        // create ConfirmOverlay
        inflate(context, LayoutIds.confirmOverlay, this)
        // user made a positive choice
        findViewById<View>(ResourceIds.trueButton).setOnClickListener(trueClickListener)
        // user made a negative choice
        findViewById<View>(ResourceIds.falseButton).setOnClickListener(falseClickListener)

        // Tapping outside the dialog counts as a negative choice, the same as the false button.
        findViewById<View>(ResourceIds.dismissArea).setOnClickListener(falseClickListener)
    }

    /**
     * Handle a positive(True) user choice
     */
    private fun handleTrueClick(view: View) {
        // The listener runs before removal. With no listener set, the overlay still closes.
        resultListener?.onResult(true)
        removeFromParent()
    }

    /**
     * Handle a negative(False) user choice
     */
    private fun handleFalseClick(view: View) {
        resultListener?.onResult(false)
        removeFromParent()
    }

    /**
     * Removes this view from root layout
     */
    open fun removeFromParent() {
        // Removes only while added through showIn. Clearing container lets a later showIn add the
        // overlay again.
        container?.let {
            it.removeView(this)
            container = null
        }
    }

    /**
     * Function that sets the lambda that is called when the user has made a choice
     */
    open fun setOnResultListener(listener: (result: Boolean) -> Unit): ConfirmOverlay {
        // Replaces any earlier listener. Returns this so calls can be chained.
        this.resultListener = FunctionResultListener(listener)
        return this
    }

    /**
     * Displays this overlay in a given rootContainer.
     *
     * @param rootContainer requires to be a ViewGroup, otherwise crashes
     */
    open fun showIn(rootContainer: View) {
        // Repeated calls while shown do nothing, because addView throws for a view that already
        // has a parent.
        if (container == null) {
            val root = rootContainer as ViewGroup
            // The id is set before adding so that dismiss can find this overlay from the root.
            id = ViewIds.confirmOverlay
            root.addView(this)
            container = root
            // apply fade in animator
            alpha = 0F
            // alpha was just set to 0, so the fade runs from 0 to 1 over 300 ms.
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(this@ConfirmOverlay, "alpha", alpha, 1F)
                )
                duration = 300
                start()
            }
        }
    }

    /**
     * Displays the Overlay with given title, message, and button names, if defined
     *
     * @param rootContainer is the root view that requires to be a viewgroup, otherwise will crash
     */
    open fun showWithTexts(
        rootContainer: View,
        title: String? = null,
        message: String? = null,
        trueText: String? = null,
        falseText: String? = null
    ) {
        // A null argument keeps the layout's own text. Texts are applied even when already shown,
        // but showIn will not add the overlay twice.
        title?.let { findViewById<TextView?>(ResourceIds.title)?.apply { text = it } }
        message?.let { findViewById<TextView?>(ResourceIds.message)?.apply { text = it } }
        trueText?.let { findViewById<TextView?>(ResourceIds.trueButton)?.apply { text = it } }
        falseText?.let { findViewById<TextView?>(ResourceIds.falseButton)?.apply { text = it } }

        showIn(rootContainer)
    }
}
