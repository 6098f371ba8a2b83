/*
 * Checks that an AbstractPlaybackFragment takes its state handler from the activity it is added
 * to, and has none before that.
 */
package app.media.playback

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.license.ProductType
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerProvider
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AbstractPlaybackFragmentTest {
    /**
     * A host that provides a VESDK state handler, created on first request, and a frame layout
     * with the CONTAINER id to hold the fragment.
     */
    class HostActivity : FragmentActivity(), StateHandlerProvider {
        private val handler by lazy { StateHandler(this, ProductType.VESDK, null) }

        override fun getStateHandler(): StateHandler = handler

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }
    }

    /**
     * Empty playback methods, so only the base class behaviour is under test.
     */
    class Player : AbstractPlaybackFragment() {
        override fun play() {}
        override fun pause() {}
        override fun stop() {}
    }

    @Test
    fun stateHandlerComesFromTheHostActivityOnceAdded() {
        val player = Player()
        // The fragment is not yet attached, so reading stateHandler throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { player.stateHandler }

        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so the next line already sees it added.
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, player).commitNow()

        assertSame(activity.stateHandler, player.stateHandler)
    }

    private companion object {
        /**
         * Used both as the frame layout's id and as the container id in the add transaction.
         */
        const val CONTAINER = 0x7f0f0001
    }
}
