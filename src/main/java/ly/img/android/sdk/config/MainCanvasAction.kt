/*
 * Stores each canvas action's lowercase string in the constructor and parses strings back with
 * case-insensitive matching that also tolerates underscores.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class MainCanvasAction(private val value: String) {
    REDO("redo"),

    UNDO("undo"),

    PLAY_PAUSE("playpause"),

    SOUND_ON_OFF("soundonoff"),

    REMOVE_BACKGROUND("removebackground");

    fun toValue(): String {
        return value
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): MainCanvasAction {
            var result = values().firstOrNull { it.value.equals(value, ignoreCase = true) }
            if (result == null) {
                // The second pass strips underscores, so "PLAY_PAUSE" or "play_pause" resolves to
                // PLAY_PAUSE; IOException is thrown only when both passes fail.
                result = values().firstOrNull { it.value.equals(value.replace("_", ""), ignoreCase = true) }
                if (result == null) {
                    throw IOException("Cannot deserialize MainCanvasAction")
                }
            }
            return result
        }
    }
}
