package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.graphics.RectF
import android.media.MediaFormat
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.LauncherActivity
import app.license.ViewIds
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyIntent
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.activity.VideoEditorActivity
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.widgets.ToolContainer
import ly.img.android.pesdk.utils.UriUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import resources.ResourceIds
import java.nio.ByteBuffer

/**
 * The panel tests' host: the real photo or video editor, started on the launcher's sample as the
 * launcher starts it; tools open from its main menu and the tests click the views of its top panel.
 */
class EditorScreen(val activity: EditorActivity) {
    val stateHandler get() = activity.stateHandler
    val menu get() = stateHandler[UiStateMenu::class]
    val toolContainer: ToolContainer = find(activity.window.decorView)!!

    private fun find(view: View): ToolContainer? = view as? ToolContainer
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /** Runs the posted work of the main looper (and gives the worker a moment) until the top panel is shown. */
    fun idle() {
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        } while (!(menu.currentPanel.isInitiated && toolContainer.childCount > 0) && System.currentTimeMillis() < end)
    }

    /** The view with this id in the top panel of the tool stack. */
    fun <T : View> panelView(id: Int): T = toolContainer.getChildAt(toolContainer.childCount - 1).findViewById(id)

    /** Clicks the row at [index] of the list with this id in the top panel. */
    fun clickItem(listId: Int, index: Int) {
        val list = panelView<RecyclerView>(listId)
        val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        list.scrollToPosition(index)
        list.measure(spec(4000), spec(200))
        list.layout(0, 0, 4000, 200)
        val holder = list.findViewHolderForAdapterPosition(index) ?: throw AssertionError("row $index of list not shown")
        (holder.itemView.findViewById<View>(ly.img.android.pesdk.ui.R.id.contentHolder) ?: holder.itemView).performClick()
        idle()
    }

    /** Clicks the row of the list (by id, in the top panel) that shows the first item matching [match]. */
    fun clickItemWhere(listId: Int, match: (DataSourceInterface) -> Boolean) {
        val adapter = panelView<RecyclerView>(listId).adapter as ItemListAdapter
        clickItem(listId, (0 until adapter.itemCount).first { match(adapter.getEntityAt(it)) })
    }

    /**
     * One finger drags on the editor's canvas view from (x0, y0) to (x1, y1), in the view's coordinates, lifted
     * after 250 ms (the canvas takes a lift within 200 ms of the touch for a tap).
     */
    fun drag(x0: Float, y0: Float, x1: Float, y1: Float) {
        val canvas = activity.findViewById<View>(ViewIds.canvasView)
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, x0, y0), Triple(MotionEvent.ACTION_MOVE, x1, y1), Triple(MotionEvent.ACTION_UP, x1, y1))) {
            if (action == MotionEvent.ACTION_UP) Thread.sleep(250)
            val event = MotionEvent.obtain(0L, 0L, action, x, y, 0)
            canvas.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    /** Where the image's crop shows on the canvas view. */
    fun imageOnScreen(): RectF = stateHandler[EditorShowState::class].let { it.getImageArea(it.obtainTransformation(), MultiRect.obtain()) }

    /** Opens the tool with this id from the main menu's tool list, as the user does. */
    fun openFromMenu(toolId: String): AbstractToolPanel {
        clickItemWhere(ResourceIds.toolList) { it is ToolItem && it.toolId == toolId }
        return menu.currentPanel
    }

    companion object {
        fun photo(settingsList: SettingsList = PhotoEditorSettingsList()) =
            start(PhotoEditorActivity::class.java, settingsList, LauncherActivity.SAMPLE_IMAGE)

        fun video(settingsList: SettingsList = VideoEditorSettingsList()): EditorScreen {
            registerSampleVideoTrack()
            return start(VideoEditorActivity::class.java, settingsList, LauncherActivity.SAMPLE_VIDEO)
        }

        /**
         * Robolectric's extractor knows no file: the sample (an asset, opened by its place in the
         * assets) is given its track as ffprobe reads it, 64x48 H.264 at 10 fps for 2 s. Its codecs
         * are pass-through stand-ins (the decoder, and the export's video and sound encoders: H.264 and
         * AAC for MP4, VP8 and Opus for WebM) whose buffers hold a frame of the sample as YUV 4:2:0.
         */
        fun registerSampleVideoTrack() {
            DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
            val offset = UriUtils.openAssetFileDescriptor(LauncherActivity.SAMPLE_VIDEO)!!.use { it.startOffset }
            val format = MediaFormat.createVideoFormat("video/avc", 64, 48).apply {
                setFloat(MediaFormat.KEY_FRAME_RATE, 10f)
                setLong(MediaFormat.KEY_DURATION, 2_000_000L)
            }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource("asset@$offset"), format, ByteArray(16))
            val copy = ShadowMediaCodec.CodecConfig(64 * 48 * 3 / 2, 64 * 48 * 3 / 2) { input: ByteBuffer, output: ByteBuffer -> output.put(input) }
            ShadowMediaCodec.addDecoder("video/avc", copy)
            ShadowMediaCodec.addEncoder("video/avc", copy)
            ShadowMediaCodec.addEncoder("audio/mp4a-latm", copy)
            ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_VP8, copy)
            ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_OPUS, copy)
        }

        private fun start(editor: Class<out EditorActivity>, settingsList: SettingsList, sample: android.net.Uri): EditorScreen {
            val load = settingsList.getSettings(LoadSettings::class.java)
            if (load.source == null) load.source = sample
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            val intent = ImgLyIntent(caller, editor).apply { setSettingsList(settingsList) }.intent
            return EditorScreen(Robolectric.buildActivity(editor, intent).setup().get()).also { it.idle() }
        }
    }
}
