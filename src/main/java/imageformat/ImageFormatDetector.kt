/*
 * detect tries fixed byte signatures in order and returns the first that matches, or null if none
 * does. A header shorter than a signature fails that check instead of throwing.
 */
package imageformat

/** Image file formats told apart by the first bytes (up to 12) of a file. */
enum class ImageFormatDetector {
  BMP, GIF87a, GIF89a, HEIC, JPEG_EXIF, JPEG_JFIF, JPEG_RAW, JPEG_UNKNOWN, PNG, WEBP, XML;

  companion object {
    /**
     * Values are Ints so that 0x89 or 0xFF can be written; toByte keeps the low 8 bits, so 0xFF
     * matches byte -1.
     */
    private fun ByteArray.startsWith(vararg bytes: Int, offset: Int = 0) =
      size >= offset + bytes.size && bytes.indices.all { this[offset + it] == bytes[it].toByte() }

    private fun ByteArray.ascii(offset: Int, text: String) =
      startsWith(*text.map { it.code }.toIntArray(), offset = offset)

    /** The format of the header [bytes], or null when none matches. */
    @JvmStatic
    fun detect(bytes: ByteArray): ImageFormatDetector? = when {
      bytes.startsWith(0x89, 'P'.code, 'N'.code, 'G'.code, 0x0D, 0x0A, 0x1A, 0x0A) -> PNG
      // The fourth byte picks the JPEG kind: FF D8 FF E0 gives JPEG_JFIF, while a 3-byte header
      // gives null here and falls to JPEG_UNKNOWN.
      bytes.startsWith(0xFF, 0xD8, 0xFF) -> when (bytes.getOrNull(3)?.toInt()?.and(0xFF)) {
        0xE1 -> JPEG_EXIF
        0xE0 -> JPEG_JFIF
        0xDB, 0xEE -> JPEG_RAW
        else -> JPEG_UNKNOWN
      }
      bytes.ascii(0, "GIF87a") -> GIF87a
      bytes.ascii(0, "GIF89a") -> GIF89a
      bytes.ascii(0, "RIFF") && bytes.ascii(8, "WEBP") -> WEBP
      bytes.ascii(4, "ftyp") && (bytes.ascii(8, "heic") || bytes.ascii(8, "heix") || bytes.ascii(8, "mif1") || bytes.ascii(8, "msf1")) -> HEIC
      bytes.ascii(0, "BM") -> BMP
      bytes.ascii(0, "<?xml") || bytes.ascii(0, "<") || bytes.startsWith(0x03, 0x00, 0x08, 0x00) -> XML
      else -> null
    }
  }
}
