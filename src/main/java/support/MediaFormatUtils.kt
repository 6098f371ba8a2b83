/*
 * Static helpers for the Android media APIs. The getters check containsKey before reading a
 * MediaFormat, so an absent key yields the caller's default instead of an error. The put helpers
 * forward to the setters. The two data-source helpers pass an AssetFileDescriptor's region to a
 * MediaExtractor or MediaMetadataRetriever and close the descriptor afterwards.
 */
package support

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever

/** MediaFormat reads with defaults for missing keys, and data sources from file descriptors. */
object MediaFormatUtils {
    @JvmStatic
    fun getIntOrDefault(format: MediaFormat, key: String, default: Int): Int =
        if (format.containsKey(key)) format.getInteger(key) else default

    @JvmStatic
    fun getLongOrDefault(format: MediaFormat, key: String, default: Long): Long =
        if (format.containsKey(key)) format.getLong(key) else default

    /**
     * A present key may still map to a null string, so the elvis falls back to the default in that
     * case too.
     */
    @JvmStatic
    fun getStringOrDefault(format: MediaFormat, key: String, default: String): String =
        if (format.containsKey(key)) format.getString(key) ?: default else default

    @JvmStatic
    fun putInt(format: MediaFormat, key: String, value: Int) = format.setInteger(key, value)

    @JvmStatic
    fun putLong(format: MediaFormat, key: String, value: Long) = format.setLong(key, value)

    /** Sets the descriptor's region as source and closes the descriptor. */
    @JvmStatic
    fun setExtractorDataSource(extractor: MediaExtractor, descriptor: AssetFileDescriptor) {
        // use closes the descriptor even when setDataSource throws, and the platform lets callers
        // close it once setDataSource returns.
        descriptor.use {
            // A negative declaredLength (UNKNOWN_LENGTH) means the descriptor covers the whole
            // file, so no offset is passed.
            if (it.declaredLength < 0) {
                extractor.setDataSource(it.fileDescriptor)
            } else {
                extractor.setDataSource(it.fileDescriptor, it.startOffset, it.declaredLength)
            }
        }
    }

    /** Sets the descriptor's region as source and closes the descriptor. */
    @JvmStatic
    fun setRetrieverDataSource(retriever: MediaMetadataRetriever, descriptor: AssetFileDescriptor) {
        // Same rule as for the extractor: for example, startOffset 4096 with declaredLength 1000
        // reads only those 1000 bytes.
        descriptor.use {
            if (it.declaredLength < 0) {
                retriever.setDataSource(it.fileDescriptor)
            } else {
                retriever.setDataSource(it.fileDescriptor, it.startOffset, it.declaredLength)
            }
        }
    }
}
