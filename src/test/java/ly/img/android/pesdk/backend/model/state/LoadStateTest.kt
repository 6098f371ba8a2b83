/*
 * Checks that showing the editor makes LoadState resolve its source in the background. A listener
 * counts down a latch when the LoadState.SOURCE_INFO event fires, and the test waits on that latch
 * before reading the source kind and the image size. With no source set, the source is expected to
 * come out as BROKEN.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.net.Uri
import app.license.ProductType
import events.StateChangeListener
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoadStateTest {
    private val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)

    private val sourceInfo = CountDownLatch(1)
    /**
     * Only the source-info event releases the latch, and other events are ignored.
     */
    private val listener = StateChangeListener { if (it == "LoadState.SOURCE_INFO") sourceInfo.countDown() }

    @Test
    fun shownEditorResolvesTheSourceInTheBackground() {
        val file = File.createTempFile("source", ".png")
        // Writes a 4 x 3 PNG, so the size read back can be compared exactly.
        file.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
        val loadState = handler.getStateModel(LoadState::class.java)
        loadState.addCallback(listener)
        // Before the editor is shown, nothing about the source is known yet.
        assertFalse(loadState.isSourceKnown())

        handler.getStateModel(EditorShowState::class.java).initialize()

        // The result of await is ignored, so a timeout falls through to the asserts and they
        // report the failure.
        sourceInfo.await(10, TimeUnit.SECONDS)
        assertEquals(LoadState.SourceKind.IMAGE, loadState.sourceKind)
        assertEquals(ImageSize(4, 3), loadState.imageSize)
        assertFalse(loadState.isSourceUnsupported)
    }

    @Test
    fun missingSourceIsReportedBroken() {
        // No LoadSettings source is set here.
        val loadState = handler.getStateModel(LoadState::class.java)
        loadState.addCallback(listener)
        handler.getStateModel(EditorShowState::class.java).initialize()

        sourceInfo.await(10, TimeUnit.SECONDS)
        assertEquals(LoadState.SourceKind.BROKEN, loadState.sourceKind)
    }
}
