/*
 * Returns channelBuffer[index] for indices 0 to 5, and 0 for any other index, including negatives.
 */
package app.audio

internal class BoundedDirectReader(
    private val channelBuffer: ShortArray
) : (Int) -> Short {
    override fun invoke(index: Int): Short =
        when(index){
            0, 1, 2, 3, 4, 5 -> channelBuffer[index]
            else -> 0
        }
}
