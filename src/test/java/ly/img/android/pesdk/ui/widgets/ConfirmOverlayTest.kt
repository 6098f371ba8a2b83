/*
 * Shows two overlay views inside a plain FrameLayout and checks how their buttons are wired.
 * ConfirmOverlay displays its title and button texts, reports true or false to its result listener
 * and removes itself from the root; the static dismiss removes a showing overlay and reports
 * false. ImgLyPopupHint reports false from its close button and true from its confirm button,
 * detaching either way, and can be shown again afterwards.
 */
package ly.img.android.pesdk.ui.widgets

import android.widget.FrameLayout
import android.widget.TextView
import jp.forkiz.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfirmOverlayTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun confirmShowsTheTextsAndReportsTheChoice() {
        val root = FrameLayout(context)
        val results = ArrayList<Boolean>()
        // Results are appended in the order the listener is called, so the list comparisons below
        // also check that each action reports exactly once.
        val overlay = ConfirmOverlay(context).setOnResultListener { results += it }

        // The arguments are the title, the message, the text of the confirming button, then the
        // text of the refusing one.
        overlay.showWithTexts(root, "Discard?", "All changes are lost.", "Discard", "Keep")

        assertSame(overlay, root.findViewById(R.id.confirmOverlay))
        assertEquals("Discard?", overlay.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Keep", overlay.findViewById<TextView>(R.id.falseButton).text.toString())
        overlay.findViewById<TextView>(R.id.trueButton).performClick()
        assertEquals(listOf(true), results)
        // Clicking a button also takes the overlay out of the root.
        assertNull(overlay.parent)

        overlay.showIn(root)
        // dismiss finds the overlay shown under the root, reports false to its listener and
        // returns true. With no overlay left, it returns false and reports nothing.
        assertTrue(ConfirmOverlay.dismiss(root))
        assertEquals(listOf(true, false), results)
        assertFalse(ConfirmOverlay.dismiss(root))
    }

    @Test
    fun popupHintClosesFromEitherButtonAndOnlyTheConfirmButtonConfirms() {
        val root = FrameLayout(context)
        val closed = ArrayList<Boolean>()
        val hint = ImgLyPopupHint(context).setOnCloseListener { closed += it }

        hint.show("Tip", "Drag to move.", root)
        assertSame(hint, root.findViewById(R.id.popupHint))
        assertEquals("Drag to move.", hint.findViewById<TextView>(R.id.popupText).text.toString())
        hint.findViewById<TextView>(R.id.popupCloseButton).performClick()
        assertEquals(listOf(false), closed)
        assertNull(hint.parent)

        // The same hint instance is shown again after being closed.
        hint.show("Tip", "Drag to move.", root)
        hint.findViewById<TextView>(R.id.popupButton).performClick()
        assertEquals(listOf(false, true), closed)
        assertNull(hint.parent)
    }
}
