package ly.img.android.pesdk.utils

/**
 * A radius of a crop handle for [CropRadiusController]: it counts only once enabled, 0 before.
 */
class RadiusValue(var value: Float = 0f) {
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun current(): Float = if (enabled) value else 0f
}
