package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Delivers its event on the main thread once [schedule]'s time has passed; scheduling again
 * before that moves the delivery.
 */
open class DelayedEvent(private val event: Enum<*>) {

    fun interface Callback {
        fun onEvent(event: Enum<*>)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var callback: Callback? = null
    private val fire = Runnable { callback?.onEvent(event) }

    fun setCallback(callback: Callback?): DelayedEvent {
        this.callback = callback
        return this
    }

    fun schedule(delayInMilliseconds: Long) {
        handler.removeCallbacks(fire)
        handler.postDelayed(fire, delayInMilliseconds)
    }

    fun schedule(delayInMilliseconds: Int) = schedule(delayInMilliseconds.toLong())
}
