/*
 * Singleton no-argument function object, usable wherever a () -> Unit callback is required.
 */
package ly.img.android.pesdk.backend.decoder.video

object NativeVideoDecoderHotReleaseGuardClosure : () -> Unit {
    // Intentionally does nothing
    override fun invoke() {
    }

}
