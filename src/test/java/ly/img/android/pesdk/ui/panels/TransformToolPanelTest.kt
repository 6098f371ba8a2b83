/*
 * Exercises the photo editor's transform tool in three ways: through its aspect list and its flip
 * and turn buttons, through a crop corner dragged on the canvas, and end to end through an export
 * whose saved file is measured. Each test reads TransformSettings from the editor's state handler
 * after the UI action, so the assertions see what the panel wrote. The export test writes a real
 * PNG as the source and runs in native graphics mode so that bitmaps are really encoded and
 * decoded. It then grants the export permissions, presses the title accept button, and pumps the
 * main looper until the activity finishes or ten seconds pass.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import result.ExportResult
import java.io.File
import resources.ViewIds
import sharedresources.ResourceIds

@RunWith(RobolectricTestRunner::class)
class TransformToolPanelTest {

    @Test
    fun aspectToggleFlipAndRotateChangeTheTransformAndCancelRevertsThem() {
        val editor = EditorScreen.photo()
        val settings = editor.stateHandler[TransformSettings::class]
        editor.openFromMenu("imgly_tool_transform")

        // The 16 : 9 row applies that aspect; clicked again while selected it turns to 9 : 16.
        editor.clickItemWhere(ResourceIds.ASPECT_LIST) { it is ToggleAspectItem && "imgly_crop_16_9" in it.ids }
        assertEquals("imgly_crop_16_9", settings.effectiveAspect.id)
        editor.clickItemWhere(ResourceIds.ASPECT_LIST) { it is ToggleAspectItem && "imgly_crop_16_9" in it.ids }
        assertEquals("imgly_crop_9_16", settings.effectiveAspect.id)

        // Flip, then a clockwise turn (counted the other way round on the mirrored image).
        editor.panelView<View>(ViewIds.START_IMAGE_VIEW).performClick()
        assertTrue(settings.isHorizontalFlipped)
        editor.panelView<View>(ViewIds.END_IMAGE_VIEW).performClick()
        assertEquals(90, settings.rotation)

        // The reset row undoes flip and turn.
        editor.clickItemWhere(ResourceIds.ASPECT_LIST) { (it as AbstractIdItem).id == "imgly_crop_reset" }
        assertFalse(settings.isHorizontalFlipped)
        assertEquals(0, settings.rotation)

        // The turn made after the reset is then cancelled, and rotation reads 0 again, so that
        // turn did not survive leaving the tool.
        editor.panelView<View>(ViewIds.END_IMAGE_VIEW).performClick()
        editor.menu.onCancelClicked()
        editor.idle()
        assertEquals(0, settings.rotation)
    }

    @Test
    fun aCropCornerDraggedOnTheCanvasCropsTheImage() {
        val editor = EditorScreen.photo()
        editor.openFromMenu("imgly_tool_transform")

        // The top left corner of the 64 x 48 sample, dragged a quarter of the way in.
        val image = editor.imageOnScreen()
        // The drag starts one pixel inside the image's top-left corner so that it grabs the
        // corner. It ends a quarter of the way across and down, which on the 64 x 48 sample is 16
        // and 12 image pixels, while right and bottom stay at 64 and 48.
        editor.drag(image.left + 1, image.top + 1, image.left + image.width() / 4, image.top + image.height() / 4)
        val crop = editor.stateHandler[TransformSettings::class].obtainCropRect()
        // Each edge is rounded to whole pixels, which absorbs the float error from mapping screen
        // points back to image coordinates.
        assertEquals(listOf(16f, 12f, 64f, 48f), listOf(crop.left, crop.top, crop.right, crop.bottom).map { Math.round(it).toFloat() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAspectAndATurnGiveTheSizeOfTheExportedPhoto() {
        val source = File(RuntimeEnvironment.getApplication().filesDir, "source.png")
        // This is a blank 300 x 200 bitmap, so only its size matters; PNG ignores the quality
        // argument.
        source.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val editor = EditorScreen.photo(PhotoEditorSettingsList().apply { getSettings(LoadSettings::class.java).source = Uri.fromFile(source) })
        editor.openFromMenu("imgly_tool_transform")

        // 9 : 16 takes the largest such crop of the 300 x 200 image (112.5 x 200); the quarter turn
        // swaps its sides (the aspect turns to 16 : 9), so the photo is saved 200 x 113.
        repeat(2) { editor.clickItemWhere(ResourceIds.ASPECT_LIST) { it is ToggleAspectItem && "imgly_crop_16_9" in it.ids } }
        editor.panelView<View>(ViewIds.END_IMAGE_VIEW).performClick()
        editor.menu.onAcceptClicked()
        editor.idle()
        // The permissions are granted before the title accept is pressed, and that press starts
        // the save.
        shadowOf(editor.activity.application).grantPermissions(*permission.PermissionHelper.exportPermissions)
        editor.activity.findViewById<View>(jp.forkiz.app.R.id.titleAcceptButton).performClick()
        val end = System.currentTimeMillis() + 10000
        // The main looper is advanced in 50 ms steps until the activity finishes. The ten-second
        // deadline makes a stuck export fail on the assertions below instead of hanging the test.
        while (!editor.activity.isFinishing && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

        // The result intent carries an ExportResult whose uri path is the saved file. Each !!
        // turns a missing result or uri into a NullPointerException.
        val saved = ExportResult.fromIntent(shadowOf(editor.activity).resultIntent)!!.resultUri!!.path
        // With inJustDecodeBounds, only the header is read: outWidth and outHeight are filled in
        // without decoding the pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(saved, it) }
        assertEquals(200 to 113, size.outWidth to size.outHeight)
    }
}
