package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * A restartable countdown on the main thread: when it runs out, the listener gets the event
 * ([Event.HIDE] if none was given) and [onStateChangeCallback] runs.
 */
open class AutoHideTimer(event: Enum<*>?) {

    enum class Event { HIDE }

    private val event: Enum<*> = event ?: Event.HIDE
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ((Enum<*>) -> Unit)? = null
    var onStateChangeCallback: (() -> Unit)? = null
    private val fire = Runnable {
        listener?.invoke(this.event)
        onStateChangeCallback?.invoke()
    }

    fun setListener(listener: ((Enum<*>) -> Unit)?): AutoHideTimer {
        this.listener = listener
        return this
    }

    fun start(delayInMilliseconds: Long) {
        handler.removeCallbacks(fire)
        handler.postDelayed(fire, delayInMilliseconds)
    }

    fun restart(delayInMilliseconds: Long) = start(delayInMilliseconds)
}
