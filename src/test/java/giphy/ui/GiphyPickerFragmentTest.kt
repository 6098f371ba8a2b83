/*
 * Runs GiphyPickerFragment inside a Robolectric host activity against a local GifListServer. It
 * checks the missing-key toast, the debounced search, the empty state and recovery from a failed
 * page. Requests run on their own threads, so the tests poll with waitUntil while idling the main
 * looper. Timed idles advance the looper clock so the debounce can elapse.
 */
package giphy.ui

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.PhotoEditorSettingsList
import giphy.R
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.activity.ImgLyIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiphyPickerFragmentTest {
    /**
     * Host activity whose only content is a frame with the CONTAINER id, where open adds the
     * fragment.
     */
    class HostActivity : ImgLyActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }
    }

    /**
     * A new server for each test instance; stop restores the API base URL after each test.
     */
    private val server = GifListServer()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun stop() = server.stop()

    private fun open(apiKey: String?): GiphyPickerFragment {
        // A started caller activity is needed to build the ImgLyIntent that carries the settings
        // list.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val intent = ImgLyIntent(caller, HostActivity::class.java).apply { setSettingsList(PhotoEditorSettingsList()) }.intent
        val activity = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        // The API key is set before the fragment is added, so its first load already sees it.
        activity.stateHandler.getState(GiphySettings::class).apiKey = apiKey
        return GiphyPickerFragment().also {
            activity.supportFragmentManager.beginTransaction().add(CONTAINER, it).commitNow()
        }
    }

    /** Runs main-thread work until [done], while the requests run on their own threads. */
    private fun waitUntil(done: () -> Boolean) {
        // At most 750 rounds with a 20 ms sleep each, about 15 seconds, before giving up.
        repeat(750) {
            looper.idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun withoutAnApiKeyTheUserIsToldAndNothingIsRequested() {
        val fragment = open(null)
        fragment.requireView().findViewById<EditText>(R.id.imgly_search_giphy).setText("cat")
        // A full second passes the debounce, yet only the toast appears.
        looper.idleFor(Duration.ofSeconds(1))

        assertEquals(fragment.getString(R.string.imgly_giphy_giphy_auth_key_missing_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(0, fragment.adapter.itemCount)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun typingDebouncesIntoOneSearchAndAnEmptyResultIsShown() {
        val fragment = open("KEY")
        val view = fragment.requireView()
        // The first trending page holds 60 items and comes from a single request.
        waitUntil { fragment.adapter.itemCount == 60 }
        assertEquals("trending", server.requests.single()["path"])

        val search = view.findViewById<EditText>(R.id.imgly_search_giphy)
        // Keys are typed 200 ms apart, followed by 500 ms of quiet. Only "cat" is requested, so
        // the earlier texts never reach the server.
        for (text in listOf("c", "ca", "cat")) {
            search.setText(text)
            looper.idleFor(Duration.ofMillis(200))
        }
        looper.idleFor(Duration.ofMillis(500))
        waitUntil { fragment.adapter.itemCount > 0 && fragment.adapter.snapshot()[0]?.id == "cat-0" }
        assertEquals(listOf("cat"), server.requests.mapNotNull { it["q"] })
        // The last searched text is kept in the session value of GiphySettings.
        assertEquals("cat", fragment.requireActivity().let { (it as HostActivity).stateHandler.getState(GiphySettings::class).sessionValue })

        // The server returns no items for "none", which shows the empty layout with the query in
        // its text.
        search.setText("none")
        looper.idleFor(Duration.ofMillis(500))
        waitUntil { view.shown(R.id.layout_empty) }
        assertEquals(fragment.getString(R.string.imgly_giphy_search_no_results, "none"), view.findViewById<TextView>(R.id.imgly_empty_text).text.toString())
    }

    @Test
    fun aFailedNextPageShowsTheErrorAndRetryLoadsAgain() {
        val fragment = open("KEY")
        val view = fragment.requireView()
        waitUntil { fragment.adapter.itemCount == 60 }
        server.failing = true
        // Reaching position 59 makes the list ask for the page at offset 60, which fails.
        view.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(59)
        waitUntil { view.shown(R.id.layout_error) }

        server.failing = false
        view.findViewById<View>(R.id.clear_button).performClick()
        waitUntil { !view.shown(R.id.layout_error) && fragment.adapter.itemCount >= 60 }
        // The last request at an offset other than the failed one is at offset 0, so recovery
        // reloaded from the start.
        assertEquals("0", server.requests.last { it["offset"] != "60" }["offset"])
    }

    private companion object {
        const val CONTAINER = 0x7f0f0002
    }
}
