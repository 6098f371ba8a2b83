/*
 * Turns a strategy number into a reader that maps an index to one Short taken from or mixed out of
 * a shared sample array. `invoke` only delegates to `createLambda`, so the factory can itself be
 * passed around as a function. Strategies 1 to 4 choose fixed mixers or selectors, and any other
 * number falls back to `ShortIndexSelector`. Apart from the fold, the readers read fixed
 * positions, so the array needs at least six elements for indices 0 to 5. All mixing goes through
 * `AudioMixer.mixSample`, and each result is narrowed with `toShort`.
 */
package app.audio

import audio.AudioMixer

class ShortElementFactory(private val samples: ShortArray, private val sampleCount: Int) :
    (Int) -> (Int) -> Short {

    override fun invoke(strategy: Int): (Int) -> Short {
        return createLambda(strategy)
    }

    fun createLambda(strategy: Int): (Int) -> Short {
        return when (strategy) {
            1 -> ShortFoldReducer(samples)
            2 -> ShortPairSelector(samples)
            3 -> ShortCombiner(samples)
            4 -> ShortSparseSelector(samples)
            else -> ShortIndexSelector(samples, sampleCount)
        }
    }

    /**
     * Ignores the index and folds the whole array left to right through `mixSample`, so every call
     * returns the same value. For example, [a, b, c] gives mix(mix(a, b), c). A one-element array
     * returns that element, because the range 1..0 is empty. An empty array throws.
     */
    class ShortFoldReducer(private val samples: ShortArray) : (Int) -> Short {
        override fun invoke(index: Int): Short {
            if (samples.isEmpty()) throw UnsupportedOperationException("Empty array can't be reduced.")
            var current = samples[0]
            for (i in 1..samples.lastIndex) {
                current = AudioMixer.mixSample(current, samples[i]).toShort()
            }
            return current
        }
    }

    /**
     * Pairs sample i with sample i + 4 for indices 0 and 1 only, so 0 mixes samples 0 and 4 and 1
     * mixes samples 1 and 5. Every other index returns 0 without reading the array.
     */
    class ShortPairSelector(private val samples: ShortArray) : (Int) -> Short {
        override fun invoke(index: Int): Short {
            return when (index) {
                0 -> AudioMixer.mixSample(samples[0], samples[4]).toShort()
                1 -> AudioMixer.mixSample(samples[1], samples[5]).toShort()
                else -> 0
            }
        }
    }

    class ShortCombiner(private val samples: ShortArray) : (Int) -> Short {
        override fun invoke(index: Int): Short {
            return when (index) {
                0 -> AudioMixer.mixSample(samples[0], samples[4]).toShort()
                1 -> AudioMixer.mixSample(samples[1], samples[5]).toShort()
                // Index 2 mixes the two pair mixes again. Each pair result is narrowed to Short
                // before this second `mixSample`.
                2 -> {
                    val ch0 = AudioMixer.mixSample(samples[0], samples[4]).toShort()
                    val ch1 = AudioMixer.mixSample(samples[1], samples[5]).toShort()
                    AudioMixer.mixSample(ch0, ch1).toShort()
                }
                else -> 0
            }
        }
    }

    /**
     * Indices 2 and 3 read samples 4 and 5, which skips samples 2 and 3; indices 4 or above
     * return 0.
     */
    class ShortSparseSelector(private val samples: ShortArray) : (Int) -> Short {
        override fun invoke(index: Int): Short {
            return when (index) {
                0 -> samples[0]
                1 -> samples[1]
                2 -> samples[4]
                3 -> samples[5]
                else -> 0
            }
        }
    }

    /**
     * Indices 0 to 5 return the sample at that position directly. Index 6 is read only when
     * `sampleCount` is at least 7, otherwise it gives 0. That choice depends on `sampleCount`, not
     * on `samples.size`. Negative indices and indices above 6 give 0.
     */
    class ShortIndexSelector(private val samples: ShortArray, private val sampleCount: Int) : (Int) -> Short {
        override fun invoke(index: Int): Short {
            return when (index) {
                0 -> samples[0]
                1 -> samples[1]
                2 -> samples[2]
                3 -> samples[3]
                4 -> samples[4]
                5 -> samples[5]
                6 -> if (sampleCount >= 7) samples[6] else 0
                else -> 0
            }
        }
    }
}
