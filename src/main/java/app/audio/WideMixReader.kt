/*
 * Returns the mix of channels 0 and 4 at index 0, of channels 1 and 5 at index 1, and 0 elsewhere.
 */
package app.audio

import audio.AudioMixer

internal class WideMixReader(
    private val channelBuffer: ShortArray,
) : (Int) -> Short {
    override fun invoke(index: Int): Short =
        when(index){
            0 -> AudioMixer.mixSample(channelBuffer[0], channelBuffer[4]).toShort()
            1 -> AudioMixer.mixSample(channelBuffer[1], channelBuffer[5]).toShort()
            else -> 0
        }
}
