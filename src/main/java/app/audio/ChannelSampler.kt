/*
 * Picks a two-level function from the channel count. processor takes a layout index and returns a
 * reader that maps an output index to a sample from channelBuffer. Each reader either forwards one
 * channel, combines two channels through AudioMixer.mixSample, or folds every channel with reduce,
 * narrowing each mix to Short. The branch is chosen once, but readers read the array when called,
 * so refilling the same array changes what they return. Many layouts return 0 for output indices
 * they do not name.
 */
package app.audio

import audio.AudioMixer

/**
 * Picks a sample reader for the channel count. [processor] maps an index to a function
 * that returns the sample for an output index.
 */
internal class ChannelSampler(
    channelBuffer: ShortArray,
    numOfChannels: Int
) {
    /**
     * Evaluated once per instance; the lambdas capture the channelBuffer array itself, not a
     * snapshot of its contents.
     */
    val processor = when (numOfChannels) {
        // Both the layout index and the output index are ignored, so every call returns
        // channelBuffer[0].
        1 -> { _: Int ->
            //Mono: every output index reads the single channel
            { _: Int ->
                channelBuffer[0]
            }
        }
        // Stereo: any layout index not listed below, including 0 and negatives, falls through to
        // the seven-slot reader.
        2 -> { index: Int ->
            when (index) {
                // Layout 1 folds all channels left to right; for [a, b] that is mixSample(a,
                // b).toShort(), whatever output index is asked.
                1 -> { _: Int ->
                    channelBuffer.reduce { acc, short ->
                        AudioMixer.mixSample(acc, short).toShort()
                    }
                }
                //Plain forwards of the two channels
                2, 4 -> { i: Int ->
                    when (i) {
                        // Indices 3 and 4 repeat 0 and 1, while index 2 and anything else give 0.
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        3 -> channelBuffer[0]
                        4 -> channelBuffer[1]
                        else -> 0.toShort()
                    }
                }
                //Index 2 gets the mix of all channels
                3 -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> channelBuffer.reduce { acc, i_ ->
                            AudioMixer.mixSample(acc, i_).toShort()
                        }
                        else -> 0.toShort()
                    }
                }
                //Forwards and mixes of all channels
                else -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> channelBuffer.reduce { acc, i_ ->
                            AudioMixer.mixSample(acc, i_).toShort()
                        }
                        // Index 3 duplicates index 2, and index 6 repeats the same mix.
                        3 -> channelBuffer.reduce { acc, i_ ->
                            AudioMixer.mixSample(acc, i_).toShort()
                        }
                        4 -> channelBuffer[0]
                        5 -> channelBuffer[1]
                        6 -> channelBuffer.reduce { acc, i_ ->
                            AudioMixer.mixSample(acc, i_).toShort()
                        }
                        else -> 0.toShort()
                    }
                }
            }
        }
        // Three channels: layouts 2 and 4 fold channel 2 into both sides rather than outputting it
        // on its own.
        3 -> { index: Int ->
            when (index) {
                1 -> { _: Int ->
                    channelBuffer.reduce { acc, short ->
                        AudioMixer.mixSample(acc, short).toShort()
                    }
                }
                //wide
                2 -> { i: Int ->
                    when(i) {
                        // For [a, b, c], index 0 is mixSample(a, c) and index 1 is mixSample(b,
                        // c), each narrowed to Short.
                        0 -> AudioMixer.mixSample(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> AudioMixer.mixSample(channelBuffer[1], channelBuffer[2]).toShort()
                        else -> 0.toShort()
                    }
                }
                //Identity
                3 -> {i: Int -> channelBuffer[i]}

                //wide, plus forwards at 3 and 4
                4 -> { i: Int ->
                    when(i) {
                        0 -> AudioMixer.mixSample(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> AudioMixer.mixSample(channelBuffer[1], channelBuffer[2]).toShort()
                        // Layout 4 leaves index 2 at 0 and repeats the first two channels unmixed
                        // at 3 and 4.
                        3 -> channelBuffer[0]
                        4 -> channelBuffer[1]
                        else -> 0.toShort()
                    }
                }
                //Forwards, index 3 gets the mix of all channels
                else -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> channelBuffer[2]
                        // Index 3 is the fold of all three channels; indices 4 to 6 repeat 0 to 2.
                        3 -> channelBuffer.reduce { acc, i_ ->
                            AudioMixer.mixSample(acc, i_).toShort()
                        }
                        4 -> channelBuffer[0]
                        5 -> channelBuffer[1]
                        6 -> channelBuffer[2]
                        else -> 0.toShort()
                    }
                }
            }
        }
        // Four channels: layouts 2 and 3 pair channels (0, 2) and (1, 3), but the fallback layout
        // pairs (0, 1) and (2, 3).
        4 -> { index: Int ->
            when (index) {
                1 -> { _: Int ->
                    channelBuffer.reduce { acc, current ->
                        AudioMixer.mixSample(acc, current).toShort()
                    }
                }
                2 ->{i: Int ->
                    when(i){
                        0 -> AudioMixer.mixSample(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> AudioMixer.mixSample(channelBuffer[1], channelBuffer[3]).toShort()
                        else -> 0.toShort()
                    }
                }
                3 -> {i: Int ->
                    when(i){
                        0 -> AudioMixer.mixSample(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> AudioMixer.mixSample(channelBuffer[1], channelBuffer[3]).toShort()
                        // Each pair mix is narrowed before the outer mix: for [a, b, c, d] this is
                        // mixSample(mixSample(a, c).toShort(), mixSample(b,
                        // d).toShort()).toShort().
                        2 -> AudioMixer.mixSample(AudioMixer.mixSample(channelBuffer[0], channelBuffer[2]).toShort(), AudioMixer.mixSample(channelBuffer[1], channelBuffer[3]).toShort()).toShort()
                        else -> 0.toShort()
                    }
                }
                // The output index is used directly as the channel index, so an index outside the
                // buffer throws ArrayIndexOutOfBoundsException.
                4 -> { i: Int ->
                    channelBuffer[i]
                }
                //Forwards, pair mixes and the mix of all channels
                else -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> AudioMixer.mixSample(channelBuffer[0], channelBuffer[1]).toShort()
                        3 -> channelBuffer.reduce { acc, i_ ->
                            AudioMixer.mixSample(acc, i_).toShort()
                        }
                        4 -> channelBuffer[2]
                        5 -> channelBuffer[3]
                        6 -> AudioMixer.mixSample(channelBuffer[2], channelBuffer[3]).toShort()
                        else -> {
                            0.toShort()
                        }
                    }
                }
            }
        }
        // Five channels are handed to SeptetSelector with only the buffer.
        5 -> SeptetSelector(channelBuffer)

        else -> {
            // Every other count, including 0, negatives and counts above 5, goes to
            // ShortElementFactory together with the count.
            ShortElementFactory(channelBuffer, numOfChannels)
        }
    }

    companion object
}
