/*
 * Loads the device's regular codec list on first use, then gives its size and its entries by
 * index.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

object MediaCodecListCompat {
  private val mediaCodecList: MediaCodecList by lazy {
    MediaCodecList(MediaCodecList.REGULAR_CODECS)
  }

  /**
   * The codec info array is read once, and later calls reuse that same array.
   */
  private val mediaCodecCache: Array<MediaCodecInfo> by lazy {
    mediaCodecList.codecInfos
  }

  val codecCount: Int by lazy {
    mediaCodecCache.size
  }

  /**
   * An index outside 0 until codecCount throws ArrayIndexOutOfBoundsException.
   */
  operator fun get(index: Int): MediaCodecInfo {
    return mediaCodecCache[index]
  }

}
