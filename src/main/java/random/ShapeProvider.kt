package random

import kotlin.random.Random

/** One of the values [values] gives, chosen anew (at random) for each time. */
class ShapeProvider<T>(private val values: () -> Array<T>) : TimeObserver {
  private var time = 0L

  override fun onTime(time: Long) {
    this.time = time
  }

  fun get(): T {
    val all = values()
    return all[Random(time).nextInt(all.size)]
  }
}

/** One of the values [values] gives, chosen anew (at random) for each time. */
class ImageSourceProvider<T>(private val values: () -> List<T>) : TimeObserver {
  private var time = 0L

  override fun onTime(time: Long) {
    this.time = time
  }

  fun get(): T {
    val all = values()
    return all[Random(time).nextInt(all.size)]
  }
}
