/*
 * Opens the photo editor the way the launcher does and checks that its preview's operation chain
 * holds the operations in the order EditorShowState returns them. After the preview's GL setup,
 * the chain and its first operation are read from private fields by reflection. The operations are
 * then walked along nextOperation until the walk reaches null.
 */
package ly.img.android.pesdk.backend.views

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.LauncherActivity
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.operator.rox.OperationChain
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewChainTest {

    /**
     * A depth-first search returns the view itself if it is an EditorPreview, otherwise the first
     * match among a group's children in child order, and otherwise null.
     */
    private fun View.findPreview(): EditorPreview? = this as? EditorPreview
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findPreview() } }

    @Test
    fun thePhotoEditorsPreviewChainHoldsTheOperationsInTheOrderTheShowStateGives() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(jp.forkiz.app.R.id.launcherPhotoEditor).performClick()
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val preview = editor.window.decorView.findPreview()!!

        assertEquals(true, preview.glSetup())

        // The fields are looked up by name, so renaming roxOperator or firstOperation makes
        // getDeclaredField throw NoSuchFieldException.
        val chain = LayerCanvasView::class.java.getDeclaredField("roxOperator").apply { isAccessible = true }.get(preview) as OperationChain
        var operation = OperationChain::class.java.getDeclaredField("firstOperation").apply { isAccessible = true }.get(chain) as RoxOperation?
        val order = mutableListOf<Class<*>>()
        while (operation != null) {
            order.add(operation.javaClass)
            operation = operation.nextOperation
        }
        assertEquals(editor.stateHandler[EditorShowState::class].getRenderOperations().toList(), order)
    }
}
