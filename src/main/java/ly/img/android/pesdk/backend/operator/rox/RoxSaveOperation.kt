package ly.img.android.pesdk.backend.operator.rox

import export.ImageExportFormat
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.PngSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import render.RenderRequest

/**
 * The last operation of the export chain. While an export runs, each export render lets the saver
 * of the output type (PNG, JPEG or video) do a chunk of work and shows what it has written so far;
 * an unfinished saver renders again, a finished one reports the export done to [EditorSaveState].
 */
class RoxSaveOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val saveState: EditorSaveState by lazy { stateHandler.getOrCreate(EditorSaveState::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.getOrCreate(SaveSettings::class.java) }

    private var saver: AbstractRoxSaver? = null

    override fun doOperation(requested: RenderRequest): GlTexture? {
        if (!saveState.isExportRunning) {
            saver = null
            return null
        }
        if (isPaused) {
            flagAsIncomplete()
            return null
        }
        val saver = saver ?: createSaver().also { saver = it }
        val preview = saver.doAChunkOfWork()
        if (saver.isFinished) {
            this.saver = null
            saveState.notifyExportDone()
        } else {
            flagAsIncomplete()
        }
        return preview
    }

    private fun createSaver(): AbstractRoxSaver = when (saveSettings.outputType) {
        ImageExportFormat.PNG.outputType -> PngSaver(this)
        ImageExportFormat.JPEG.outputType -> RoxSaverJPEG(this)
        // The video saver comes with the video editor and is made by its name.
        else -> Class.forName(VIDEO_SAVER).getConstructor(RoxSaveOperation::class.java).newInstance(this) as AbstractRoxSaver
    }

    companion object {
        private const val VIDEO_SAVER = "ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo"

        @Volatile
        private var isPaused = false

        /** Holds the running export (e.g. while the editor is in the background) until [resumeExport]. */
        @JvmStatic
        fun pauseExport() {
            isPaused = true
        }

        @JvmStatic
        fun resumeExport() {
            isPaused = false
        }
    }
}
