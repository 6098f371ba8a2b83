/*
 * Drives the editor activities end to end under Robolectric, started the way the launcher starts
 * them: opening and leaving tools, the guided start, cancelling, saving photos and videos, and the
 * camera screen. openFromLauncher clicks a launcher entry, builds whichever activity the resulting
 * intent names and idles the main looper. The extension helpers read the menu state, the shown
 * tool ids and the result set when an editor finishes. Work that ends asynchronously, such as an
 * export, is waited for by idling the main looper in loops bounded by a wall-clock deadline, after
 * which the result is read.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.LauncherActivity
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.EditorScreen
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import resources.ResourceStrings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.ui.panels.drag
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import result.ExportResult
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaCodec
import ly.img.android.sdk.config.ConfigLoader
import ly.img.android.sdk.config.Configuration
import resources.ResourceIds

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorActivityTest {

    /**
     * Runs every task already due on the main looper, so posted UI updates land before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the launcher, clicks one of its entries and starts the activity it asked for. */
    private fun openFromLauncher(button: Int): Pair<LauncherActivity, ActivityController<out Activity>> {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<android.view.View>(button).performClick()
        val intent: Intent = shadowOf(launcher).nextStartedActivity
        // The activity class comes from the intent's component, so the same helper serves every
        // launcher entry. asSubclass throws ClassCastException if the named class is not an
        // Activity.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the activity through create, start and resume and makes it visible.
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        idle()
        return launcher to controller
    }

    private val EditorActivity.menu get() = stateHandler[UiStateMenu::class]

    /**
     * Every item of the tool list's adapter is cast to ToolItem, so the list must hold only tool
     * items.
     */
    private fun EditorActivity.shownTools() =
        (findViewById<RecyclerView>(ResourceIds.toolList).adapter as ItemListAdapter).data.map { (it as ToolItem).toolId }

    private fun openPhotoEditor() = openFromLauncher(jp.forkiz.app.R.id.launcherPhotoEditor).let { (launcher, controller) ->
        launcher to (controller.get() as PhotoEditorActivity)
    }

    /** The result the editor set when it finished. */
    private fun EditorActivity.result(): Pair<Int, ExportResult> {
        // The result is read only after the editor has finished; the shadow exposes the code and
        // intent that were passed to setResult.
        assertTrue(isFinishing)
        val shadow = shadowOf(this)
        return shadow.resultCode to ExportResult.fromIntent(shadow.resultIntent)!!
    }

    /** Clicks the title bar's button (accept/save or cancel/close), after its label has followed the tool stack. */
    private fun EditorActivity.clickTitleButton(id: Int, label: Int) {
        // Advancing the looper clock by 100 ms also runs tasks posted with a delay shorter than
        // that, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val button = findViewById<android.widget.TextView>(id)
        // The label shows which state the shared button is in before it is clicked: the same
        // cancel button reads cancel inside a tool and close at the main menu.
        assertEquals(getString(label), button.text.toString())
        button.performClick()
        idle()
    }

    @Test
    fun aToolOpensFromTheMenuAndTheTitleBarsButtonsAcceptOrCancelIt() {
        val (_, editor) = openPhotoEditor()
        EditorScreen(editor).openFromMenu("imgly_tool_adjustment")
        assertTrue(editor.menu.currentPanel is AdjustmentToolPanel)
        editor.clickTitleButton(jp.forkiz.app.R.id.titleAcceptButton, jp.forkiz.app.R.string.pesdk_common_button_confirm)
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
        // the next tool can be left as well
        EditorScreen(editor).openFromMenu("imgly_tool_adjustment")
        editor.clickTitleButton(jp.forkiz.app.R.id.titleCancelButton, jp.forkiz.app.R.string.pesdk_common_button_cancel)
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
    }

    @Test
    fun theGuidedStartOpensTheForcedCropThenTheStartToolThenTheMenu() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<android.view.View>(jp.forkiz.app.R.id.launcherPhotoEditor).performClick()
        // The settings list taken from the launcher's intent is changed and written back with
        // setSettingsList, so the editor built from intent.intent sees the changes.
        val intent = ImgLyIntent.fromIntent(shadowOf(launcher).nextStartedActivity)
        val settings = intent.settingsList!!
        settings.getSettings(UiConfigAspect::class.java).toolShowMode = UiConfigAspect.ToolShowMode.SHOW_TOOL_ALWAYS
        settings.getSettings(UiConfigMainMenu::class.java).initialTool = "imgly_tool_filter"
        intent.setSettingsList(settings)
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent.intent).setup().get()
        idle()
        // The test expects the transform tool first, after SHOW_TOOL_ALWAYS was set, then the
        // configured initial filter tool after one accept, and then the main menu after the next
        // accept.
        assertEquals("imgly_tool_transform", editor.menu.currentToolId)
        editor.menu.onAcceptClicked()
        idle()
        assertEquals("imgly_tool_filter", editor.menu.currentToolId)
        editor.menu.onAcceptClicked()
        idle()
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
    }

    @Test
    fun closingAnUnchangedEditorCancelsWithTheSource() {
        val (_, editor) = openPhotoEditor()
        // With nothing changed, back finishes the editor at once with a cancel result that carries
        // the launcher's sample image as its source.
        editor.onBackPressed()
        idle()
        val (code, result) = editor.result()
        assertEquals(Activity.RESULT_CANCELED, code)
        assertEquals(ExportResult.Status.CANCELED, result.status)
        assertEquals(LauncherActivity.SAMPLE_IMAGE, result.sourceUri)
    }

    @Test
    fun closingAfterAChangeAsksFirst() {
        val (_, editor) = openPhotoEditor()
        editor.stateHandler[ColorAdjustmentSettings::class].brightness = 0.5f
        editor.clickTitleButton(jp.forkiz.app.R.id.titleCancelButton, jp.forkiz.app.R.string.pesdk_common_button_close)
        // With a change, the close click leaves the editor open and shows the discard question.
        // Clicking trueButton then finishes the editor with a cancel result.
        assertFalse(editor.isFinishing)
        val overlay = editor.findViewById<android.widget.TextView>(ResourceIds.message)
        assertEquals(editor.getString(ResourceStrings.discardChangesPhotoMessage), overlay.text.toString())
        editor.findViewById<android.view.View>(ResourceIds.trueButton).performClick()
        idle()
        assertEquals(ExportResult.Status.CANCELED, editor.result().second.status)
    }

    @Test
    fun savingExportsAndReturnsTheOutputUri() {
        val (_, editor) = openPhotoEditor()
        editor.stateHandler[ColorAdjustmentSettings::class].brightness = 0.5f
        // the user has allowed the editor to write into the gallery
        shadowOf(editor.application).grantPermissions(*permission.PermissionHelper.exportPermissions)
        editor.clickTitleButton(jp.forkiz.app.R.id.titleAcceptButton, jp.forkiz.app.R.string.pesdk_common_button_save)
        // The wait is bounded at ten seconds of wall-clock time. Each round advances the looper 50
        // ms and sleeps 10 ms of real time, so work off the main thread can move on.
        val end = System.currentTimeMillis() + 10000
        while (!editor.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        val (code, result) = editor.result()
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(ExportResult.Status.EXPORT_DONE, result.status)
        // The exported file at the result Uri's path must not be empty.
        assertTrue(java.io.File(result.resultUri!!.path!!).length() > 0)
    }

    @Test
    fun savingAVideoWritesItsTrimmedFramesAtTheCropsSizeOnceWhileTheProgressRises() {
        val editor = EditorScreen.video()
        val activity = editor.activity
        // A change (brightness) makes the export render; muted in the main menu, the file holds the video samples only.
        editor.openFromMenu("imgly_tool_adjustment")
        editor.clickItemWhere(core.ResourceIds.list_view_bottom) { (it as OptionItem).id == 7 }
        // The slider is dragged to 0.9 of its travel before the tool is confirmed.
        editor.panelView<SeekSlider>(adjustment.ViewIds.seekbar_seek).drag(0.9f)
        activity.clickTitleButton(jp.forkiz.app.R.id.titleAcceptButton, jp.forkiz.app.R.string.pesdk_common_button_confirm)
        editor.clickItemWhere(ResourceIds.optionList) { it is OptionItem && it.id == 3 }
        shadowOf(activity.application).grantPermissions(*permission.PermissionHelper.exportPermissions)
        val save = activity.findViewById<android.view.View>(jp.forkiz.app.R.id.titleAcceptButton)
        save.performClick()
        // While the export runs its progress is read, and Save is clicked again once the progress shows.
        val progress = activity.stateHandler[ProgressState::class]
        val seen = mutableListOf<Float>()
        val main = Handler(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        // A runnable that reposts itself polls progress on each pass of the main looper and
        // records the value while isExporting is true. It clicks Save whenever exactly one
        // positive value has been recorded, and stops reposting when the activity finishes or 20 s
        // have passed.
        main.post(object : Runnable {
            override fun run() {
                val shown = progress.progress
                if (progress.isExporting) seen += shown
                if (seen.count { it > 0f } == 1) save.performClick()
                if (!activity.isFinishing && System.currentTimeMillis() < end) main.post(this)
            }
        })
        // This loop is what runs the runnable: each round advances the looper by 50 ms until the
        // activity finishes or the deadline passes.
        while (!activity.isFinishing && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

        val (_, result) = activity.result()
        assertEquals(ExportResult.Status.EXPORT_DONE, result.status)
        val trim = activity.stateHandler[TrimSettings::class]
        // The trimmed span is multiplied by 10 and divided by 1_000_000_000. A span of
        // 2_000_000_000 gives 20 frames, and 20 x 64 x 48 x 3 / 2 = 92_160 bytes is then the
        // expected file length.
        val frames = (trim.effectiveEndTime - trim.clampedStartTime) * 10 / 1_000_000_000L
        assertEquals(frames * 64 * 48 * 3 / 2, java.io.File(result.resultUri!!.path!!).length())
        // Sorting must not reorder the samples, so progress never went down, and the last sample
        // must exceed 0.8.
        assertEquals(seen.sorted(), seen)
        assertTrue(seen.last() > 0.8f)
    }

    @Test
    fun aConfiguredVp8ExportEncodesVp8AndOpusIntoAWebmFile() {
        val settingsList = ly.img.android.pesdk.VideoEditorSettingsList()
        // The configuration map turns on forced export with the vp8 video codec and is applied
        // onto the settings list the video editor is opened with.
        ConfigLoader.ObjectReader(Configuration::class.java).readObjectMap(
            mapOf("export" to mapOf("force" to true, "video" to mapOf("codec" to "vp8")))).applyOn(settingsList)
        val activity = EditorScreen.video(settingsList).activity
        // The WebM encoders' pass-through stand-ins, registered again to note their use.
        val used = mutableSetOf<String>()
        for (mime in listOf(MediaFormat.MIMETYPE_VIDEO_VP8, MediaFormat.MIMETYPE_AUDIO_OPUS))
            // Each encoder copies its input to its output unchanged and adds its mime type to
            // used; both CodecConfig sizes are 64 x 48 x 3 / 2 = 4608.
            ShadowMediaCodec.addEncoder(mime, ShadowMediaCodec.CodecConfig(64 * 48 * 3 / 2, 64 * 48 * 3 / 2) { i, o -> used += mime; o.put(i) })
        shadowOf(activity.application).grantPermissions(*permission.PermissionHelper.exportPermissions)
        activity.findViewById<android.view.View>(jp.forkiz.app.R.id.titleAcceptButton).performClick()
        val end = System.currentTimeMillis() + 20000
        while (!activity.isFinishing && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

        val file = java.io.File(activity.result().second.resultUri!!.path!!)
        // Both the VP8 and the Opus encoder must have been called, and the written file must have
        // the webm extension.
        assertEquals(setOf(MediaFormat.MIMETYPE_VIDEO_VP8, MediaFormat.MIMETYPE_AUDIO_OPUS), used)
        assertEquals("webm", file.extension)
        assertTrue(file.length() > 0)
    }

    @Test
    fun theLauncherOpensTheVideoEditorOnTheSampleVideo() {
        val (_, controller) = openFromLauncher(jp.forkiz.app.R.id.launcherVideoEditor)
        val editor = controller.get() as VideoEditorActivity
        assertEquals(LauncherActivity.SAMPLE_VIDEO, editor.stateHandler[LoadSettings::class].source)
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
        // Only the first two tool ids of the video editor's list are checked.
        assertEquals(listOf("imgly_tool_composition", "imgly_tool_audio_overlay_options"), editor.shownTools().take(2))
    }

    @Test
    fun aPictureTakenOnTheCameraScreenIsWrittenAndOpensInThePhotoEditor() {
        val (launcher, controller) = openFromLauncher(jp.forkiz.app.R.id.launcherCamera)
        val camera = controller.get() as CameraPreviewActivity
        camera.findViewById<android.view.View>(ui.R.id.shutterButton).performClick()
        idle()
        val next = shadowOf(camera).nextStartedActivity
        assertEquals(PhotoEditorActivity::class.java.name, next.component!!.className)
        // The source is read from the settings list inside the intent the camera started.
        val source = ImgLyIntent.fromIntent(next).settingsList!!.getSettings(LoadSettings::class.java).source!!
        // inJustDecodeBounds reads only the header, which fills outMimeType without decoding the
        // pixels.
        val options = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(source.path, options)
        assertEquals("image/jpeg", options.outMimeType)
        // the photo editor opens on the picture
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, next).setup().get()
        idle()
        assertEquals(source, editor.stateHandler[LoadSettings::class].source)
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
    }

    @Test
    fun theCameraSwitchedToTheFrontStaysOnTheFrontAfterThePauseAndResumeOfItsScreen() {
        val (_, controller) = openFromLauncher(jp.forkiz.app.R.id.launcherCamera)
        val camera = controller.get() as CameraPreviewActivity
        // getOrCreate on the camera activity gives the controller whose isFrontCamera is checked
        // before and after the pause and resume.
        val cameraController = ly.img.android.acs.CameraController.getOrCreate(camera)
        camera.findViewById<android.view.View>(ui.R.id.switchCameraButton).performClick()
        idle()
        assertTrue(cameraController.isFrontCamera)

        // The controller pauses and resumes the same activity instance, so the camera choice has
        // to survive that round through the lifecycle.
        controller.pause().resume()
        idle()
        assertTrue(cameraController.isFrontCamera)

        // back to the back camera, which the other camera tests start with
        camera.findViewById<android.view.View>(ui.R.id.switchCameraButton).performClick()
        idle()
        assertFalse(cameraController.isFrontCamera)
    }

    @Test
    fun theLauncherOpensThePhotoEditorOnTheSampleWithTheMainMenu() {
        val (_, controller) = openFromLauncher(jp.forkiz.app.R.id.launcherPhotoEditor)
        val editor = controller.get() as PhotoEditorActivity
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
        // The photo editor's main menu must show exactly these tool ids, in this order.
        assertEquals(
            listOf("imgly_tool_transform", "imgly_tool_filter", "imgly_tool_adjustment", "imgly_tool_focus", "imgly_tool_sticker_selection",
                "imgly_tool_text", "imgly_tool_text_design", "imgly_tool_overlay", "imgly_tool_frame", "imgly_tool_brush"),
            editor.shownTools()
        )
    }
}
