package ly.img.android.sdk.config

import android.util.Log

/**
 * Runs a part of a configuration whose failure is not to escape: a module left out of the app or a
 * bad entry skips the rest of the part, with a log line for the bad entry.
 */
internal inline fun optional(block: () -> Unit) {
    try {
        block()
    } catch (ignore: NoClassDefFoundError) {
        // this is no bug if the module is not there
    } catch (e: Exception) {
        Log.e("ConfigLoader", "Configuration part skipped", e)
    }
}
