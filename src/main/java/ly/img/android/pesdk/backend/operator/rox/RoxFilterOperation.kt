package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram3DLut
import ly.img.android.opengl.programs.GlProgramDuoTone
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.model.state.FilterSettings
import render.PooledRect
import render.RenderRequest

/**
 * Renders the source through the filter of [FilterSettings] at its intensity: a LUT filter
 * through its colour cube, a duotone filter through its dark and light colours; without a filter
 * the source is handed on. FilterOperationCalls marks it dirty when the filter or the intensity
 * changes.
 */
class RoxFilterOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f

    private val lutProgram by useEveryTime { GlProgram3DLut() }
    private val duoToneProgram by useEveryTime { GlProgramDuoTone() }
    private val lutTexture by useEveryTime {
        GlImageTexture().apply { setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) }
    }
    private val frameBufferTexture by useEveryTime {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    private val settings by lazy { stateHandler.getOrCreate(FilterSettings::class.java) }

    /** The LUT filter whose cube is in [lutTexture]. */
    private var lutFilter: FilterAsset? = null

    override fun glSetup(): Boolean {
        lutFilter = null
        return true
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val rect = PooledRect.obtain(requested)
        val source = requestSourceAsTexture(rect)
        rect.recycle()

        val filter = settings.filter
        if (filter !is LutColorFilterAsset && filter !is DuotoneFilterAsset) return source

        val fb = frameBufferTexture
        fb.changeSize(source)
        try {
            fb.startRecord(true, 0)
            if (filter is LutColorFilterAsset) {
                if (lutFilter != filter) {
                    lutTexture.setBitmap(filter.getLutBitmap())
                    lutFilter = filter
                }
                lutProgram.useProgram()
                lutProgram.setImageTexture(source)
                lutProgram.setLutTexture(lutTexture)
                lutProgram.setCubeSize(filter.cubeSize)
                lutProgram.setColumnCount(filter.columnCount)
                lutProgram.setTextureSize(filter.textureSize)
                lutProgram.setIntensity(settings.intensity)
                lutProgram.blitToViewPort()
            } else if (filter is DuotoneFilterAsset) {
                duoToneProgram.useProgram()
                duoToneProgram.setImageTexture(source)
                duoToneProgram.setDarkColor(filter.colorDark)
                duoToneProgram.setLightColor(filter.colorLight)
                // The program shifts the luminance (0 keeps it); the full intensity 1 draws the filter as it is.
                duoToneProgram.setIntensity(settings.intensity - 1f)
                duoToneProgram.blitToViewPort()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fb.stopRecord()
        }
        return fb
    }
}
