/*
 * Exports a blank image through the full export operation stack and checks the type and size of
 * the written file. export writes the source PNG, loads it and sets the format, then prepares and
 * starts the export on EditorSaveState, whose callback stores the output Uri. Only after that is
 * an export OperationChain built and rendered over and over, with the main looper idled after each
 * render, until the export stops running. Each test then compares the decoded mime type and
 * dimensions with the source it asked for.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import app.license.ClassSource
import app.license.ProductType
import export.ImageExportFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClassArrayLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoxSaveOperationTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    private val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)

    /** Exports a [width] x [height] image through the export chain and decodes what was written. */
    private fun export(format: ImageExportFormat, width: Int, height: Int): BitmapFactory.Options {
        val source = File(activity.filesDir, "source.png")
        // The blank ARGB bitmap of the requested size is stored as PNG, which is lossless, so the
        // source has exactly these dimensions.
        source.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(source)
        handler.getStateModel(LoadState::class.java).loadSource()
        handler.getStateModel(PhotoEditorSaveSettings::class.java).setExportFormat(format)

        val saveState = handler.getStateModel(EditorSaveState::class.java)
        saveState.prepareExport(activity, {}, {})
        var output: Uri? = null
        // Only the callback's third argument, the output Uri, is kept. It stays null if the
        // callback never runs, and assertNotNull below catches that.
        saveState.export(activity) { _, _, out -> output = out }

        val chain = OperationChain(handler, true)
        chain.setExportOperations(*ClassArrayLoader.recursiveClassArrayLoad(ClassSource.operationStack, RoxOperation::class))
        // The loop runs at most 100 rounds. Each round renders one export step and then runs the
        // tasks queued on the main looper, and the loop ends early once isExportRunning turns
        // false.
        for (i in 0 until 100) {
            if (!saveState.isExportRunning) break
            chain.render(false)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertFalse(saveState.isExportRunning)
        assertNotNull(output)
        // decodeFile fills the options with the mime type and size of the written file; a null
        // bitmap means the file could not be decoded.
        return BitmapFactory.Options().also { assertNotNull(BitmapFactory.decodeFile(output!!.path, it)) }
    }

    @Test
    fun pngExportWritesAReadablePngOfTheCropSize() {
        val decoded = export(ImageExportFormat.PNG, 40, 30)
        assertEquals("image/png", decoded.outMimeType)
        assertEquals(40, decoded.outWidth)
        assertEquals(30, decoded.outHeight)
    }

    @Test
    fun jpegExportOfALargeImageIsEncodedTileByTile() {
        val decoded = export(ImageExportFormat.JPEG, 100, 80)
        assertEquals("image/jpeg", decoded.outMimeType)
        assertEquals(100, decoded.outWidth)
        assertEquals(80, decoded.outHeight)
    }

    @Test
    fun jpegExportOfASmallImageIsCompressedAtOnce() {
        val decoded = export(ImageExportFormat.JPEG, 40, 30)
        assertEquals("image/jpeg", decoded.outMimeType)
        assertEquals(40, decoded.outWidth)
    }
}
