package result

import android.os.Build

/**
 * Whether an export has to ask for media permissions first: on Android 13 and later, where
 * reading the gallery needs READ_MEDIA_* permissions.
 */
object FeatureCheck {
    @JvmStatic
    fun isPermissionRequired(): Boolean = Build.VERSION.SDK_INT >= 33
}
