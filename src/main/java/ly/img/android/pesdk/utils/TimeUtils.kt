/*
 * Turns a duration given in any TimeUnit into clock text.
 */
package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtils {
    /** Formats a duration as m:ss, or h:mm:ss from one hour on. */
    @JvmStatic
    fun formatDuration(duration: Long, unit: TimeUnit): String {
        // Truncates to whole seconds and shows negatives as 0:00; 3725 seconds gives hours 1,
        // minutes 2 and seconds 5, so 1:02:05.
        val totalSeconds = unit.toSeconds(duration).coerceAtLeast(0)
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
        }
    }
}
