package ly.img.android.acs

/** Told by [CameraController] when the preview's orientation or size changes. */
interface PreviewChangeListener {
  fun onPreviewChanged(orientation: Int, width: Int, height: Int)
}
