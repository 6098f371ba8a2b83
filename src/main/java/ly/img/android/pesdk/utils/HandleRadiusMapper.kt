package ly.img.android.pesdk.utils

/**
 * Maps a handle's radius value to the radius drawn for [CropRadiusController]: [mapRadius] for
 * the outer handles of a group of three, [mapAlternate] for the middle one, half as large.
 */
class HandleRadiusMapper {
    fun mapRadius(radius: Float): Float = radius

    fun mapAlternate(radius: Float): Float = radius / 2f
}
