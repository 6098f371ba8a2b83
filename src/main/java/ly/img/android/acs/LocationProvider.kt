package ly.img.android.acs

/**
 * A source of the capture location; CameraSettings builds the configured class through its
 * no-argument constructor.
 */
interface LocationProvider
