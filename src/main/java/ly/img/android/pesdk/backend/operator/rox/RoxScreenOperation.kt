package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.PooledRect
import render.RenderRequest
import kotlin.math.roundToInt

/**
 * The last operation of the preview chain, as [RoxSaveOperation] is of the export: the part of the
 * crop that the stage shows, rendered by the chain before it at its size on the screen, is drawn into
 * the frame buffer bound while the editor's view renders, where the crop lies on the stage.
 */
class RoxScreenOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 0f

    private val showState by lazy { stateHandler.getOrCreate(EditorShowState::class.java) }
    private val transformSettings by lazy { stateHandler.getOrCreate(TransformSettings::class.java) }
    private val layerListSettings by lazy { stateHandler.getOrCreate(LayerListSettings::class.java) }

    private val shapeDrawProgram by SetupInit { GlProgramShapeDraw() }
    private val screenRect by SetupInit { GlRect() }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val stage = showState.obtainStageRect()
        val crop = transformSettings.obtainCropRect(MultiRect.obtain())
        val transformation = showState.obtainTransformation()
        val onScreen = showState.getImageArea(transformation, MultiRect.obtain())
        val scale = transformation.scale
        transformation.recycle()
        val shown = MultiRect.obtain(onScreen)
        var texture: GlTexture? = null
        if (scale > 0f && shown.intersect(stage)) {
            // The shown part of the screen mapped back onto the crop.
            val region = MultiRect.obtain(
                crop.left + (shown.left - onScreen.left) / scale, crop.top + (shown.top - onScreen.top) / scale,
                crop.left + (shown.right - onScreen.left) / scale, crop.top + (shown.bottom - onScreen.top) / scale
            )
            val request = PooledRect.obtain(requested)
            request.set(region)
            request.setSize(shown.width().roundToInt(), shown.height().roundToInt())
            region.recycle()
            texture = requestSourceAsTexture(request)
            request.recycle()
            // The chain's frame buffers were cleared with their own colour: the stage around the crop shows the background colour.
            layerListSettings.backgroundColor.let { GLES20.glClearColor(it[0], it[1], it[2], it[3]) }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            screenRect.setShape(shown, null, stage)
            screenRect.enable(shapeDrawProgram)
            shapeDrawProgram.setTexture(texture)
            screenRect.draw()
            screenRect.disable()
        }
        shown.recycle()
        onScreen.recycle()
        crop.recycle()
        stage.recycle()
        return texture
    }
}
