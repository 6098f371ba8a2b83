/*
 * Forwards a zero-argument call to acquirePartListWriteLock on the wrapped
 * VideoCompositionSettings.
 */
package ly.img.android.pesdk.backend.model.state

internal class AcquirePartListWriteLockAction(private val receiver: VideoCompositionSettings) : Function0<Unit> {
    override fun invoke() {
        receiver.acquirePartListWriteLock()
    }
}
