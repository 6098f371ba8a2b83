/*
 * Singleton identity function that returns its String argument unchanged, typed as a CharSequence.
 */
package ly.img.android.pesdk.backend.decoder.video

internal object NativeVideoDecoderInitDecoderClosure2 : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {return it}
}
