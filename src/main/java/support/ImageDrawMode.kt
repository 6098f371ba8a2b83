package support

/** How an image is drawn into a destination rect: stretched to fill it, or fitted and centred. */
enum class ImageDrawMode {
    FIT,
    CENTER
}
