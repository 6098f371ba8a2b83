/*
 * Copies the export section of the config onto the editor's save settings. applyOn picks the photo
 * or video save model from the settings list's product, sets the export mode from force, sends the
 * filename through setExportPath, then maps image quality and format, or video bit rate and codec,
 * onto that model. Formats the platform cannot write are logged and replaced with a nearby one.
 * Each product branch sits in its own try, so a NoClassDefFoundError while loading that product's
 * classes skips only that branch, silently.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import app.license.ProductType
import export.ExportMode
import export.ImageExportFormat
import export.VideoExportFormat
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.utils.DimenUtils

class Export {
    /**
     * Output location, parsed by setExportPath; when null, applyOn leaves the save model's output
     * target as it was.
     */
    var filename: String? = null

    var image: Image? = null

    var serialization: Serialization? = null

    var video: Video? = null

    var force = false

    fun applyOn(settingsList: SettingsList) {
        try {
            // Only the photo product reads the image section; the video section is ignored here.
            if (settingsList.product == ProductType.PESDK) {
                val config = settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java)

                if (force)
                    config.exportMode = ExportMode.EXPORT_ALWAYS
                else
                    config.exportMode = ExportMode.EXPORT_IF_NECESSARY

                // Because a null filename skips the call, the temp-output branch of setExportPath
                // is never reached from applyOn.
                filename?.let { setExportPath(it, config) }

                image?.let {
                    // Quality is a fraction scaled by 100 for jpegQuality, so 0.85 gives 85 after
                    // DimenUtils.toRoundedInt.
                    it.quality?.let { quality -> config.jpegQuality = DimenUtils.toRoundedInt(quality.toFloat() * 100.0f) }
                    it.format?.let { format ->
                        config.setExportFormat(when (format) {
                            ImageFormat.IMAGE_PNG -> ImageExportFormat.PNG
                            ImageFormat.IMAGE_JPEG -> ImageExportFormat.JPEG
                            ImageFormat.IMAGE_TIFF -> {
                                Log.w("ConfigLoader", "image.format TIFF not supported on Android fallback to PNG.")
                                ImageExportFormat.PNG
                            }
                            ImageFormat.IMAGE_HEIF -> {
                                Log.w("ConfigLoader", "image.format HEIF not supported on Android fallback to JPEG.")
                                ImageExportFormat.JPEG
                            }
                        })
                    }
                }

            }
        } catch (ignore: NoClassDefFoundError) {
        }
        // This try is separate from the photo one, so an error there does not stop the video
        // settings.
        try {

            if ((settingsList.product == ProductType.VESDK)) {
                val config = settingsList.getSettingsModel(VideoEditorSaveSettings::class.java)

                if (force)
                    config.exportMode = ExportMode.EXPORT_ALWAYS
                else
                    config.exportMode = ExportMode.EXPORT_IF_NECESSARY

                filename?.let { setExportPath(it, config) }

                video?.let {
                    it.bitRate?.let { bitRate -> config.bitRate = bitRate.toInt() }
                    it.codec?.let { codec ->
                        config.setExportFormat(when (codec) {
                            VideoCodec.H264 -> VideoExportFormat.MP4
                            VideoCodec.VP8 -> VideoExportFormat.VP8
                            VideoCodec.HEVC -> {
                                Log.w("ConfigLoader", "video.codec HEVC not supported on Android fallback to H264.")
                                VideoExportFormat.MP4
                            }
                        })
                    }
                    // The container format only triggers a warning and changes no setting; the
                    // codec alone chooses MP4 or VP8.
                    it.format?.let { format ->
                        if (format == VideoFormat.VIDEO_QUICKTIME) {
                            Log.w("ConfigLoader", "video.format quicktime container not supported on Android fallback to MP4.")
                        }
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }

    companion object {
        /**
         * A null path goes to setOutputToTemp. Paths that contain a content or file scheme are passed whole as
         * a Uri.
         */
        fun setExportPath(s: String?, config: SaveSettings) {
            if (s != null) {
                when {
                    s.contains("content://") -> config.setOutputToUri(Uri.parse(s))
                    s.contains("file://") -> config.setOutputToUri(Uri.parse(s))
                    else -> {
                        // The part after the scheme is split at its last slash
                        val path = s.substringAfter("://")
                        config.setOutputToGallery(path.substringAfterLast("/"), path.substringBeforeLast("/"))
                    }
                }
            } else {
                config.setOutputToTemp()
            }
        }
    }
}
