/*
 * Checks that RoxFocusOperation hands its source's texture on untouched while no focus mode is
 * set, and hands on another texture once RADIAL is chosen. Source stores the texture it returns in
 * produced, and Sink stores what it got from its source in received. Comparing the two by identity
 * shows whether focus put its own output in between. The same chain is rendered again after the
 * mode change, so the next render has to pick up the change.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import render.PooledRect
import render.RenderRequest

@RunWith(RobolectricTestRunner::class)
class RoxFocusOperationTest {

    class Source : RoxGlOperation() {
        override val estimatedMemoryConsumptionFactor = 1f
        private val texture by useEveryTime { GlFrameBufferTexture(16, 16) }

        override fun doOperation(requested: RenderRequest): GlTexture = texture.also { produced = it }
    }

    class Sink : RoxGlOperation() {
        override val estimatedMemoryConsumptionFactor = 1f

        override fun doOperation(requested: RenderRequest): GlTexture? =
            requestSourceAsTexture(PooledRect.obtain(requested)).also { received = it }
    }

    @Test
    fun focusHandsTheSourceOnWithoutAModeAndItsBlurWithOne() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val chain = OperationChain(handler, false)
        chain.setOperations(Source::class.java, RoxFocusOperation::class.java, Sink::class.java)

        chain.render(true)
        assertSame(produced, received)

        handler.getStateModel(FocusSettings::class.java).focusMode = FocusSettings.MODE.RADIAL
        chain.render(true)
        assertNotSame(produced, received)
    }

    companion object {
        var produced: GlTexture? = null
        var received: GlTexture? = null
    }
}
