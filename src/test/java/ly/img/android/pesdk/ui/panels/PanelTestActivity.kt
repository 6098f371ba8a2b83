package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.activity.ImgLyIntent
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.widgets.ToolContainer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test host: an editor screen of just the tool container, started like the editor with a
 * settings list; the panels of the tool stack attach to the container.
 */
class PanelTestActivity : ImgLyActivity() {
    lateinit var toolContainer: ToolContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolContainer = ToolContainer(this, null)
        setContentView(FrameLayout(this).apply { addView(toolContainer) })
    }

    /** Runs the posted work of the main looper (attach, layout, registered calls). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks the row at [index] of the list with this id in the top panel. */
    fun clickItem(listId: Int, index: Int) {
        val list = toolContainer.getChildAt(toolContainer.childCount - 1).findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 200)
        list.scrollToPosition(index)
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 200)
        val holder = list.findViewHolderForAdapterPosition(index) ?: throw AssertionError("row $index of list not shown")
        val target = holder.itemView.findViewById<View>(ly.img.android.pesdk.ui.R.id.contentHolder) ?: holder.itemView
        target.performClick()
        idle()
    }

    companion object {
        /** Registers the panels as the configuration does; the root tool only if none is there. */
        fun register(vararg panels: Pair<String, Class<out AbstractToolPanel>>) {
            if (UiState.getPanelData("imgly_tool_mainmenu") == null) {
                UiState.getConfigMapForPanel(PanelData("imgly_tool_mainmenu", RootPanel::class.java))
            }
            for ((id, panel) in panels) {
                UiState.getConfigMapForPanel(PanelData(id, panel))
            }
        }

        fun start(settingsList: SettingsList = PhotoEditorSettingsList()): PanelTestActivity {
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            val intent = ImgLyIntent(caller, PanelTestActivity::class.java).apply { setSettingsList(settingsList) }.intent
            return Robolectric.buildActivity(PanelTestActivity::class.java, intent).setup().get().also { it.idle() }
        }
    }

    /** A root tool with no controls, for where the main menu is not registered. */
    class RootPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
        override fun getLayoutResource(): Int = ly.img.android.pesdk.ui.R.layout.imgly_panel_tool_color_option
        override fun onDetached() {}
        override fun createShowAnimator(view: View): Animator = ValueAnimator.ofFloat(0f, 1f)
        override fun createExitAnimator(view: View): Animator = ValueAnimator.ofFloat(1f, 0f)
    }
}
