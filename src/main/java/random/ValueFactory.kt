package random

/** Registers the value sources of a text design, so that the design can hand them its time. */
object ValueFactory {
  fun <T : TimeObserver> register(source: T, observers: MutableSet<TimeObserver>): T {
    observers.add(source)
    return source
  }
}
