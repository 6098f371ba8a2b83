package ly.img.android.pesdk.ui.widgets

/**
 * A listener whose invoke does nothing for any TrimChangeType.
 */
private object NoOpTrimChangeListener : (TrimSlider.TrimChangeType) -> Unit {
    override operator fun invoke(change: TrimSlider.TrimChangeType) {}
}
