package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import export.ImageExportFormat
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyNothing
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Save settings for the photo editor.
 */
open class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {

    /** JPEG quality, 0 to 100. */
    var jpegQuality: Int by property(80, RevertStrategy.NONE)

    /** Which EXIF tags of the source the exported JPEG gets (the orientation is always reset). */
    var exifMode: ExifMode by property(ExifModeCopyNothing(), RevertStrategy.NONE)

    override fun defaultOutputType() = ImageExportFormat.JPEG.outputType

    fun setExportFormat(exportFormat: ImageExportFormat) {
        outputType = exportFormat.outputType
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel) = PhotoEditorSaveSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<PhotoEditorSaveSettings>(size)
        }
    }
}
