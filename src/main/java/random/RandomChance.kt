package random

/** A chance of [hits] in [outOf]: [next] is true that often, at random. */
class RandomChance(private val outOf: Int = 2, private val hits: Int = 1) : RandomSource() {
  fun next(): Boolean = nextInt(outOf) < hits
}
