package random

import kotlin.random.Random

/** Random numbers that start over from the same sequence for the same time. */
open class RandomSource : TimeObserver {
  private var random = Random(0)

  override fun onTime(time: Long) {
    random = Random(time)
  }

  fun nextInt(bound: Int): Int = random.nextInt(bound)

  fun nextInRange(range: IntRange): Int = random.nextInt(range.first, range.last + 1)
}

/** Random numbers from the range [range] gives. */
class RangeRandomSource(private val range: () -> IntRange) : RandomSource() {
  fun next(): Int = nextInRange(range())
}
