package random

/** A value source of a text design that changes with the time (the seed) its design is given. */
interface TimeObserver {
  fun onTime(time: Long)
}
