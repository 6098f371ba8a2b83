package ly.img.android.sdk.config

/**
 * Item Description: Specify the range of valid values
 *
 * @property from Start of the range of valid values (inclusive)
 * @property to End of the range of valid values (inclusive)
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NumberRange(
    val from: Double,
    val to: Double,
)
