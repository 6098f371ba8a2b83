package app.audio

import zb.AudioMixer

internal class ReduceAllEightReader(
    private val channelBuffer: ShortArray,
) : (Int) -> Short {
    override fun invoke(index: Int): Short =
        channelBuffer.reduce { acc, i_ ->
            AudioMixer.mixer.mix(acc, i_).toShort()
        }
}
