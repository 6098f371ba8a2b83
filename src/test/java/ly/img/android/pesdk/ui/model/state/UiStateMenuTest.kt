package ly.img.android.pesdk.ui.model.state

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import focus.FocusStrings
import ly.img.android.pesdk.ui.model.data.TitleData
import ly.img.android.pesdk.ui.panels.FocusToolPanel
import ly.img.android.pesdk.ui.panels.PanelTestActivity
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiStateMenuTest {

    private fun View.shownTexts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
        else -> emptyList()
    }

    @Test
    fun openingAToolByIdPutsItsPanelOnTheStackAndTheTitleBarShowsItsTitle() {
        PanelTestActivity.register("imgly_tool_focus" to FocusToolPanel::class.java)
        UiState.getConfigMapForTitle(TitleData("imgly_tool_focus", FocusStrings.toolName))
        val editor = PanelTestActivity.start()
        val titleBar = ImgLyTitleBar(editor)
        (editor.toolContainer.parent as ViewGroup).addView(titleBar)
        editor.idle()
        val menu = editor.stateHandler[UiStateMenu::class]

        menu.setToolById("imgly_tool_focus")
        editor.idle()

        assertEquals(2, menu.toolStack.size)
        assertTrue(menu.currentPanel is FocusToolPanel)
        assertEquals(listOf(editor.getString(FocusStrings.toolName)), titleBar.findViewById<View>(res.ResourceIds.titleContent).shownTexts())
    }
}
