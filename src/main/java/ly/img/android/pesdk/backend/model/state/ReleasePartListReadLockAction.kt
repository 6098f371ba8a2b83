/*
 * Forwards a zero-argument call to releasePartListReadLock on the wrapped
 * VideoCompositionSettings.
 */
package ly.img.android.pesdk.backend.model.state

internal class ReleasePartListReadLockAction(private val receiver: VideoCompositionSettings) : Function0<Unit> {
    override fun invoke() {
        receiver.releasePartListReadLock()
    }
}
