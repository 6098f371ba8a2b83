package app.audio

import zb.AudioMixer

internal class WideMixChainReader(
    private val channelBuffer: ShortArray,
) : (Int) -> Short {
    override fun invoke(index: Int): Short =
        when(index){
            0 -> AudioMixer.mixer.mix(channelBuffer[0], channelBuffer[4]).toShort()
            1 -> AudioMixer.mixer.mix(channelBuffer[1], channelBuffer[5]).toShort()
            2 -> AudioMixer.mixer.mix(
                AudioMixer.mixer.mix(channelBuffer[0], channelBuffer[4]).toShort(),
                AudioMixer.mixer.mix(channelBuffer[1], channelBuffer[5]).toShort()
            ).toShort()
            else -> 0
        }
}
