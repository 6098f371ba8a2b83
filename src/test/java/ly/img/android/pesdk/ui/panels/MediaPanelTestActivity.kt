package ly.img.android.pesdk.ui.panels

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.activity.ImgLyIntent
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An editor screen with only a tool container: the panels of the tests open in it. */
class MediaPanelTestActivity : ImgLyActivity() {
    lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        setContentView(container)
    }

    /** The root tool the menu starts with in these tests. */
    class RootPanel(stateHandler: ly.img.android.pesdk.backend.model.state.manager.StateHandler) : AbstractToolPanel(stateHandler) {
        override fun getLayoutResource() = android.R.layout.simple_list_item_1
        override fun onDetached() {}
        override fun createExitAnimator(view: View) = android.animation.ValueAnimator.ofFloat(0f, 1f)
        override fun createShowAnimator(view: View) = android.animation.ValueAnimator.ofFloat(0f, 1f)
    }

    companion object {
        /** Starts the screen on the settings, opens the tool by its id and attaches its panel. */
        fun openTool(settingsList: SettingsList, toolId: String, panel: Class<out AbstractToolPanel>): MediaPanelTestActivity {
            if (UiState.getPanelData("imgly_tool_mainmenu") == null) {
                UiState.getConfigMapForPanel(PanelData("imgly_tool_mainmenu", RootPanel::class.java))
            }
            UiState.getConfigMapForPanel(PanelData(toolId, panel))
            val intent = Intent(RuntimeEnvironment.getApplication(), MediaPanelTestActivity::class.java)
            ImgLyIntent.fromIntent(intent).setSettingsList(settingsList)
            val activity = Robolectric.buildActivity(MediaPanelTestActivity::class.java, intent).setup().get()
            val menu = activity.stateHandler[UiStateMenu::class]
            menu.pushToolById(toolId)
            activity.attachTop()
            return activity
        }
    }

    /** Attaches the panel on top of the tool stack, lays it out and runs its posted work. */
    fun attachTop(): AbstractToolPanel {
        val panel = stateHandler[UiStateMenu::class].currentPanel
        panel.attach(container)
        idle()
        return panel
    }

    /** Clicks the row at [index] of the list with this id in the top panel. */
    fun clickItem(listId: Int, index: Int) {
        val list = stateHandler[UiStateMenu::class].currentPanel.panelView.findViewById<androidx.recyclerview.widget.RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 4000, 200)
        val holder = list.findViewHolderForAdapterPosition(index) ?: throw AssertionError("row $index of list not shown")
        (holder.itemView.findViewById<View>(jp.forkiz.app.R.id.contentHolder) ?: holder.itemView).performClick()
        idle()
    }

    fun idle() {
        container.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY)
        )
        container.layout(0, 0, 1000, 1600)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
