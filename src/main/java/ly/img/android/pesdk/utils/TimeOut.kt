package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Calls back on the main thread once [start]'s time has passed; each start cancels the previous
 * one. The callback gets the event given to the constructor.
 */
open class TimeOut(private val event: Enum<*>?) {

    fun interface Callback {
        fun onTimeOut(event: Enum<*>?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var callback: Callback? = null
    private val fire = Runnable { callback?.onTimeOut(event) }

    fun setCallback(callback: Callback?): TimeOut {
        this.callback = callback
        return this
    }

    fun start(delayInMilliseconds: Long) {
        handler.removeCallbacks(fire)
        handler.postDelayed(fire, delayInMilliseconds)
    }

    fun start(delayInMilliseconds: Int) = start(delayInMilliseconds.toLong())
}
