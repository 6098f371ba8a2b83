/*
 * Builds a fresh VideoAddItem for the composer list and ignores the Int argument it receives.
 */
package ly.img.android.pesdk.ui.widgets

internal object AddItemFactory : (Int) -> VideoComposerView.VideoAddItem {
  fun createAddItem(i: Int): VideoComposerView.VideoAddItem = VideoComposerView.VideoAddItem()

  override fun invoke(i: Int): VideoComposerView.VideoAddItem {
    return createAddItem(i)
  }
}
