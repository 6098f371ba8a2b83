package ly.img.android.pesdk.utils

import android.util.Log

/**
 * Stack traces for debug messages.
 */
object DebugInfo {
    @JvmStatic
    fun stackTraceString(): String = Log.getStackTraceString(Throwable())

    @JvmStatic
    fun getStackTraceString(): String = stackTraceString()

    @JvmStatic
    fun stackTrace(): String = stackTraceString()

    /** The frame of the method that called the caller. */
    @JvmStatic
    fun callerTrace(): String = Throwable().stackTrace.getOrNull(2)?.toString() ?: ""

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message + "\n" + stackTraceString())
    }
}
