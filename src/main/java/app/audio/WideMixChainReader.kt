/*
 * Mixes channel 0 with 4 at index 0 and channel 1 with 5 at index 1; index 2 mixes those two
 * narrowed results again, and other indices give 0.
 */
package app.audio

import audio.AudioMixer

internal class WideMixChainReader(
    private val channelBuffer: ShortArray,
) : (Int) -> Short {
    override fun invoke(index: Int): Short =
        when(index){
            0 -> AudioMixer.mixSample(channelBuffer[0], channelBuffer[4]).toShort()
            1 -> AudioMixer.mixSample(channelBuffer[1], channelBuffer[5]).toShort()
            2 -> AudioMixer.mixSample(
                AudioMixer.mixSample(channelBuffer[0], channelBuffer[4]).toShort(),
                AudioMixer.mixSample(channelBuffer[1], channelBuffer[5]).toShort()
            ).toShort()
            else -> 0
        }
}
