package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import java.io.File

/**
 * The export of an editor session: decides whether one is needed, resolves where it is written
 * (see [SaveSettings]) and runs it. [export] fires EXPORT_START for the save operation of the
 * render chain, which calls [notifyExportDone] once the file is written; then EXPORT_DONE fires
 * and the caller's callback gets the source and the output.
 */
open class EditorSaveState : ImglyState() {

    /** Where the running or last export is written. */
    var outputUri: Uri? = null
        private set

    @Volatile
    var isExportRunning = false
        private set

    private var onDone: ((EditorSaveState, Uri?, Uri?) -> Unit)? = null

    fun isInExportMode() = isExportRunning

    /** Whether a setting was changed; with [exceptTrim] a changed trim doesn't count. */
    fun hasChanges(exceptTrim: Boolean): Boolean =
        stateHandler?.hasChanges(if (exceptTrim && getStateModel(TrimSettings::class.java).isModified()) 1 else 0) == true

    /** Whether saving has to render a new file: when [force]d or when a setting was changed. */
    fun isExportNecessary(force: Boolean): Boolean = force || stateHandler?.hasChanges(0) == true

    /**
     * Resolves the output; [onError] runs when the source can't be exported or the output can't
     * be made, else [onReady].
     */
    fun prepareExport(activity: Activity, onError: () -> Unit, onReady: () -> Unit) {
        val output = if (getStateModel(LoadState::class.java).isBroken) null else try {
            resolveOutput(activity, getStateModel(SaveSettings::class.java))
        } catch (e: Exception) {
            null
        }
        if (output == null) {
            onError()
        } else {
            outputUri = output
            onReady()
        }
    }

    private fun resolveOutput(activity: Activity, settings: SaveSettings): Uri? {
        val extension = settings.outputType.substringAfter('/').replace("jpeg", "jpg")
        return when (settings.outputMode) {
            OutputType.USER_URI -> settings.outputUri
            OutputType.GALLERY_URI -> {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "${settings.outputName ?: System.currentTimeMillis()}.$extension")
                    put(MediaStore.MediaColumns.MIME_TYPE, settings.outputType)
                    if (Build.VERSION.SDK_INT >= 29) settings.outputFolder?.let { put(MediaStore.MediaColumns.RELATIVE_PATH, it) }
                }
                val collection = if (settings.outputType.startsWith("video")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                activity.contentResolver.insert(collection, values)
            }
            OutputType.TEMP -> {
                val dir = File(activity.cacheDir, "export").apply { mkdirs() }
                Uri.fromFile(File(dir, "export_${System.currentTimeMillis()}.$extension"))
            }
        }
    }

    /** Starts the export to [outputUri]; [callback] gets this state, the source and the output. */
    fun export(activity: Activity, callback: (EditorSaveState, Uri?, Uri?) -> Unit) {
        onDone = callback
        isExportRunning = true
        dispatchEvent("EditorSaveState.EXPORT_START")
    }

    /** Called by the save operation when the output is written. */
    fun notifyExportDone() {
        isExportRunning = false
        dispatchEvent("EditorSaveState.EXPORT_DONE")
        val callback = onDone ?: return
        onDone = null
        callback(this, getStateModel(LoadSettings::class.java).source, outputUri)
    }
}
