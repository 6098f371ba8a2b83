/*
 * Checks that an OperationChain renders its operations from the last one back to the first, that
 * an unchanged preview is reused on the next frame, and that a setting change reaches only the
 * operations bound to it. Each Recording subclass appends its simple class name to the shared
 * rendered list when its doOperation runs, then asks its source for the same region unless it is
 * First. The render tests clear that list first, because it lives in the companion object and
 * outlasts each test.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import render.PooledRect
import render.RenderRequest

@RunWith(RobolectricTestRunner::class)
class OperationChainTest {

    abstract class Recording : RoxGlOperation() {
        override val estimatedMemoryConsumptionFactor = 1f
        private val texture by useEveryTime { GlFrameBufferTexture() }
        open val isFirst = false

        override fun doOperation(requested: RenderRequest): GlTexture? {
            rendered.add(javaClass.simpleName)
            // First is the only one that skips the source request, so the chain of requests stops
            // there: Third asks Second, and Second asks First.
            if (!isFirst) requestSourceAsTexture(PooledRect.obtain(requested))
            return texture
        }
    }

    class First : Recording() {
        override val isFirst = true
    }

    class Second : Recording()
    class Third : Recording()

    @Test
    fun previewChainRendersFromItsLastOperationBack() {
        rendered.clear()
        val chain = OperationChain(StateHandler(RuntimeEnvironment.getApplication()), false)
        chain.setOperations(First::class.java, Second::class.java, Third::class.java)

        chain.render(true)

        assertEquals(listOf("Third", "Second", "First"), rendered)
    }

    @Test
    fun anUnchangedPreviewChainIsTakenFromTheCacheOnTheNextFrame() {
        rendered.clear()
        val chain = OperationChain(StateHandler(RuntimeEnvironment.getApplication()), false)
        chain.setOperations(First::class.java, Second::class.java, Third::class.java)

        chain.render(true)
        // After the second frame the list is the same as after one frame, so no operation's
        // doOperation ran again.
        chain.render(true)

        assertEquals(listOf("Third", "Second", "First"), rendered)
    }

    @Test
    fun settingChangeMarksOnlyTheOperationsThatListenDirty() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val clarity = RoxClarityOperation()
        val cropMask = RoxCropMaskOperation()
        val dirty = mutableListOf<RoxOperation>()
        // Both operations are bound to the same handler, and each reports through a callback that
        // adds it to dirty, so the list shows which of them each setting change reached.
        listOf(clarity, cropMask).forEach {
            handler.addStateBindable(it)
            it.setCallback(object : RoxOperation.OperationCallback {
                override fun onOperationDirty(operation: RoxOperation) {
                    dirty.add(operation)
                }
            })
        }

        handler.getSettingsModel(ColorAdjustmentSettings::class.java).clarity = 0.5f
        assertEquals(listOf<RoxOperation>(clarity), dirty)

        dirty.clear()
        handler.getSettingsModel(TransformSettings::class.java).resetAspect()
        assertEquals(listOf<RoxOperation>(cropMask), dirty)
    }

    companion object {
        val rendered = mutableListOf<String>()
    }
}
