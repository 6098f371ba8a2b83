/*
 * Chooses the decoder for an image source from its format. For resources and uris, XML_DRAWABLE
 * gets the drawable decoder, JPEG and HEIC get the native decoder that also handles EXIF rotation,
 * and every other value gets the plain native decoder. The drawing-class, video and audio
 * overloads ignore the enum value.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoderWithExifRotation
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.decoder.vector.XmlDrawableDecoder

/** The kind of an image source, and the decoder that reads it. */
enum class ImageFileFormat {
  BMP, GIF, HEIC, JPEG, PNG, WEBP, XML_DRAWABLE, CANVAS, VIDEO, AUDIO_COVER, UNSUPPORTED;

  /**
   * CANVAS, VIDEO, AUDIO_COVER and UNSUPPORTED also land in the last branch here.
   */
  fun getDecoder(resources: Resources, resourceId: Int): Decoder = when (this) {
    XML_DRAWABLE -> XmlDrawableDecoder(resources, resourceId)
    JPEG, HEIC -> NativeSupportedDecoderWithExifRotation(resources, resourceId)
    else -> NativeSupportedDecoder(resources, resourceId)
  }

  fun getDecoder(resources: Resources, uri: Uri): Decoder = when (this) {
    XML_DRAWABLE -> XmlDrawableDecoder(resources, uri)
    JPEG, HEIC -> NativeSupportedDecoderWithExifRotation(resources, uri)
    else -> NativeSupportedDecoder(resources, uri)
  }

  /**
   * variant is not used; metadata is passed on to the canvas decoder.
   */
  fun getDecoder(
    context: Context,
    drawClass: Class<out CanvasDecoderDrawable>,
    variant: Int?,
    metadata: Map<String, String>?
  ): Decoder = CanvasDecoder(context, drawClass, metadata)

  /**
   * A null variant means frame 0.
   */
  fun getDecoder(context: Context, videoSource: VideoSource, variant: Int?): Decoder =
    VideoFrameDecoder(context.resources, videoSource, variant ?: 0)

  /**
   * variant is not used here.
   */
  fun getDecoder(context: Context, audioSource: AudioSource, variant: Int?): Decoder =
    AudioCoverDecoder(context.resources, audioSource)

  companion object {
    /** No GIF animation decoder is part of this build: GIFs are read as still images. */
    @JvmField
    var hasGifDecoder = false
  }
}
