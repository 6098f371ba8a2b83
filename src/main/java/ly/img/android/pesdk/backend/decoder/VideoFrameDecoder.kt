/*
 * Shows one video frame as an image. The frame index becomes a timestamp through the track's frame
 * rate, and a new metadata retriever grabs the closest frame and is then released. The frame is
 * scaled by the sample and cropped like any raster image.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/** Decodes the frame number [frame] of a video (at the video's frame rate). */
class VideoFrameDecoder(resources: Resources, private val videoSource: VideoSource, private val frame: Int) : RasterDecoder(resources, 0) {

  override fun decodeSize(): ImageSize = videoSource.fetchFormatInfo()?.rotatedSize ?: ImageSize.EMPTY

  override fun getRotation() = videoSource.fetchFormatInfo()?.rotation ?: 0

  override fun decodeAsBitmap(predictedBounds: MultiRect?, scale: Int): Bitmap? {
    val frameRate = videoSource.fetchFormatInfo()?.frameRate ?: return null
    val retriever = videoSource.createMetadataRetriever()
    val frameBitmap = try {
      // getFrameAtTime takes microseconds: frame 45 at 30 fps is 1_500_000_000 ns, so the call
      // gets 1_500_000 µs.
      retriever.getFrameAtTime(
        VideoSource.framesDurationInNano(frame, frameRate) / 1000,
        MediaMetadataRetriever.OPTION_CLOSEST
      )
    } catch (e: RuntimeException) {
      // A failed grab counts as no frame.
      null
    } finally {
      retriever.release()
    } ?: return null
    val full = if (scale > 1) {
      Bitmap.createScaledBitmap(frameBitmap, (frameBitmap.width / scale).coerceAtLeast(1), (frameBitmap.height / scale).coerceAtLeast(1), true)
    } else frameBitmap
    return fallbackCrop(full, predictedBounds, scale)
  }

  override fun getDrawable(): Drawable {
    // Using the native size as the target gives a sample of 1, so the whole frame is decoded.
    return getBitmap(size.width, size.height, true, null)?.let { BitmapDrawable(getResources(), it) }
      ?: ColorDrawable(Color.TRANSPARENT)
  }
}
