package lifecycle

/** An object that holds resources until [release] is called. */
interface Releasable {
  fun release()
}
