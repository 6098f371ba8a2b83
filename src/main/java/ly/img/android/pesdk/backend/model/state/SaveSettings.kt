package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import export.ExportMode
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * How and where the editor saves its result. Each product has its own class
 * ([PhotoEditorSaveSettings], [VideoEditorSaveSettings]); the state handler hands out the one of
 * its product for this class.
 */
abstract class SaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** Whether saving renders a new file. */
    var exportMode: ExportMode by property(ExportMode.EXPORT_IF_NECESSARY, RevertStrategy.NONE)

    /** The mime type of the export. */
    var outputType: String by property(defaultOutputType(), RevertStrategy.NONE)

    /** Where the export is written. */
    var outputMode: OutputType by property(OutputType.TEMP, RevertStrategy.NONE)

    /** The target with [OutputType.USER_URI]. */
    var outputUri: Uri? by property(null, RevertStrategy.NONE)

    /** File name and folder of the gallery entry with [OutputType.GALLERY_URI]. */
    var outputName: String? by property(null, RevertStrategy.NONE)

    var outputFolder: String? by property(null, RevertStrategy.NONE)

    protected abstract fun defaultOutputType(): String

    override val isUndoable: Boolean
        get() = false

    fun setOutputToUri(uri: Uri?) {
        outputUri = uri
        outputMode = OutputType.USER_URI
    }

    fun setOutputToGallery(name: String?, folder: String?) {
        outputName = name
        outputFolder = folder
        outputMode = OutputType.GALLERY_URI
    }

    fun setOutputToTemp() {
        outputMode = OutputType.TEMP
    }

    companion object {
        /** The file name for [name]: characters that a file name can't hold become '_'. */
        @JvmStatic
        fun outputNameFormatter(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|]"), "_")
    }
}
