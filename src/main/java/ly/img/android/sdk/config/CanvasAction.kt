package ly.img.android.sdk.config

import java.io.IOException

/**
 * An action on the canvas of the trim tool.
 */
enum class CanvasAction(private val value: String) {
    PLAY_PAUSE("playpause");

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): CanvasAction =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize CanvasAction")
    }
}
