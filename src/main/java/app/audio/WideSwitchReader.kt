/*
 * Maps output indices 0 to 3 onto channels 0, 1, 4 and 5, skipping channels 2 and 3; other indices
 * give 0.
 */
package app.audio

internal class WideSwitchReader(
    private val channelBuffer: ShortArray
) : (Int) -> Short {
    override fun invoke(index: Int): Short =
        when(index){
            0 -> channelBuffer[0]
            1 -> channelBuffer[1]
            2 -> channelBuffer[4]
            3 -> channelBuffer[5]
            else -> 0
        }
}
