package ly.img.android.pesdk.utils

/**
 * What a [DecoderThread]'s loop reads: it loops while [running], and between passes waits on
 * [lock] while [waiting] (woken by [DecoderThread.notifyDecoder]).
 */
class LoopControl {
    @Volatile
    var running = true

    @Volatile
    var waiting = false

    val lock = Any()
}

/**
 * A thread that runs a decoding loop; [stopDecoder] ends the loop after its current pass.
 */
class DecoderThread(name: String, private val runnable: (LoopControl) -> Unit) : Thread(name) {
    private val loop = LoopControl()

    override fun run() = runnable(loop)

    /** Wakes the loop if it waits. */
    fun notifyDecoder() {
        synchronized(loop.lock) {
            (loop.lock as Object).notifyAll()
        }
    }

    /** Lets the loop end; it stops after its current pass. */
    fun stopDecoder() {
        loop.running = false
        notifyDecoder()
    }
}
