package camera

/** Which lens the camera screen uses. */
enum class CameraFacing {
    BACK, FRONT
}
