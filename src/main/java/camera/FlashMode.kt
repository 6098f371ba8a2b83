package camera

/** Flash setting of a capture. */
enum class FlashMode {
    AUTO, ON, OFF
}
