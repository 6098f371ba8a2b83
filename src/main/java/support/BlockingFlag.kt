package support

/**
 *  A classic synchronization object: the event. An event has
 * two states: on and off. You can test an event, and only
 * proceed if the event is on.
 *
 * @param state The initial state off the flag
 */
class BlockingFlag(state: Boolean) {
  private val lock = this as java.lang.Object
  private var state = state

  /**
   * The flag can be use to communicate an important event between threads. Changing the state
   * signals all waiting threads.
   *
   * @param s The new state of the flag
   */
  fun setState(s: Boolean) {
    synchronized(lock) {
      if (state != s) {
        state = s
        lock.notifyAll()
      }
    }
  }

  /**
   * Waits until the flag is set to "true"
   */
  fun await() {
    synchronized(lock) {
      while (!state) {
        lock.wait()
      }
    }
  }

  /**
   * Waits until the flag is set to "true" or the timeout elapses
   */
  fun awaitTimeout(timeout: Long) {
    synchronized(lock) {
      val end = System.currentTimeMillis() + timeout
      var left = timeout
      while (!state && left > 0) {
        lock.wait(left)
        left = end - System.currentTimeMillis()
      }
    }
  }



}
