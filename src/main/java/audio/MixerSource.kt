package audio

/** A source of 16-bit stereo PCM that an [AudioMixer] mixes. */
interface MixerSource {
    /** Fills [buffer] with the next interleaved samples at [sampleRate]. */
    fun readSamples(buffer: ShortArray, sampleRate: Int)
}
