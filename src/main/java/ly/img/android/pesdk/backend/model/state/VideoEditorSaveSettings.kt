package ly.img.android.pesdk.backend.model.state

import export.ExportFormat
import export.VideoExportFormat

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Save settings for the video editor.
 */
open class VideoEditorSaveSettings : SaveSettings {

    /**
     * Sets the exported video data rate.
     */
    var bitRate: Int by ImglySettings.DefaultSettingProperty(-1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    var bitsPerPixel: Float? by ImglySettings.DefaultSettingProperty<Float?>(null, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    /**
     * Sets the desired export size.
     */
    var exportSize: ImageSize by ImglySettings.DefaultSettingProperty(defaultExportSize, ImageSize::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    var exportSizeLimit: ImageSize by ImglySettings.DefaultSettingProperty(ImageSize(3840, 2160), ImageSize::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    /**
     * Sets the interval between I frames (seconds). The default is 2 seconds.
     */
    var iFrameIntervalInSeconds: Int by ImglySettings.DefaultSettingProperty(2, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    /**
     * Allows the Video Encoder to export the cut video in fast trim mode.
     * Fast Trim can be enabled by setting allowFastTrim to true.
     */
    var allowFastTrim: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    var allowOrientationMatrixMetadata: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    /**
     * Sets the exported video frame rate, the default is -1.
     */
    var exportFrameRate: Int by ImglySettings.DefaultSettingProperty(-1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    override fun defaultOutputType() = VideoExportFormat.MP4.outputType

    fun setExportFormat(exportFormat: ExportFormat) {
        outputType = exportFormat.outputType
    }

    /* Android Parcelable Deserialization Constructors */

    /**
     * Creates the settings, restored from the given parcel if one is given.
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    companion object {
        @JvmField
        val defaultExportSize: ImageSize = ImageSize.EMPTY

        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel) = VideoEditorSaveSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<VideoEditorSaveSettings>(size)
        }
    }
}
