package app.license

import android.app.Activity
import android.content.Context
import android.content.res.Resources

/** The same application context and activity as [AppContextHolder], under the names part of the code uses. */
object ApplicationHolder {

    @JvmStatic
    val context: Context
        get() = AppContextHolder.getContext()

    @JvmStatic
    val resources: Resources
        get() = AppContextHolder.getResources()

    @JvmStatic
    fun context(): Context = AppContextHolder.context()

    @JvmStatic
    fun activity(): Activity = AppContextHolder.activity()

    @JvmStatic
    fun getAppContext(): Context = AppContextHolder.getAppContext()

    @JvmStatic
    fun getAppResources(): Resources = AppContextHolder.getAppResources()
}
