/*
 * Ignores the index and folds every buffered sample left to right through AudioMixer.mixSample,
 * narrowing each step to Short.
 */
package app.audio

import audio.AudioMixer

internal class ReduceAllEightReader(
    private val channelBuffer: ShortArray,
) : (Int) -> Short {
    override fun invoke(index: Int): Short =
        channelBuffer.reduce { acc, i_ ->
            AudioMixer.mixSample(acc, i_).toShort()
        }
}
