package app.audio

/**
 * Maps a strategy number to a per-index sample reader; numbers other than 1..4 fall back to
 * BoundedDirectReader.
 */
class SeptetSelector(private val samples: ShortArray) : (Int) -> (Int) -> Short {
    override fun invoke(strategy: Int): (Int) -> Short {
        return when (strategy) {
            1 -> ReduceAllEightReader(samples)
            2 -> WideMixReader(samples)
            3 -> WideMixChainReader(samples)
            4 -> WideSwitchReader(samples)
            else -> BoundedDirectReader(samples)
        }
    }
}
