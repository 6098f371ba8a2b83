/*
 * Wraps a CompositionPart in a VideoItem for the composer list, and can be passed wherever a
 * function from CompositionPart to VideoItem is expected.
 */
package ly.img.android.pesdk.ui.widgets

import composition.CompositionPart

internal object VideoItemFactory : (CompositionPart) -> VideoComposerView.VideoItem {
  fun createItem(video: CompositionPart): VideoComposerView.VideoItem = VideoComposerView.VideoItem(video)

  override fun invoke(video: CompositionPart): VideoComposerView.VideoItem {
    return createItem(video)
  }
}
