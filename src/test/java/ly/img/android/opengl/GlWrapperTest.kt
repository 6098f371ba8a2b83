/*
 * Checks the GL wrapper layer under Robolectric: marker expansion of shader sources into plain
 * GLSL, program creation and uniform lookup, frame buffer sizing and readiness, work and context
 * recovery on a GlThread, the maximum texture size fallback, and a tile texture whose source is
 * replaced while it loads. Fragment sources are read from each program's private fragmentShader
 * field by reflection and passed to GlProgram.expandMarkers with a texture target, so the expanded
 * text is checked without any shader running. Readiness checks follow a startRecord/stopRecord
 * pair, because a buffer's storage is only allocated when it is used.
 */
package ly.img.android.opengl

import android.opengl.GLES11Ext
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ly.img.android.opengl.programs.*
import shaders.BaseColorVariant
import shaders.BlurGradientVariant
import shaders.DitheredVignetteVariant
import shaders.LinearBlurGradientProgram
import shaders.StripesProgramVariant
import shaders.SharpenProgram

/** Robolectric's GL creates names and reports success but draws nothing; these tests follow the bookkeeping. */
@RunWith(RobolectricTestRunner::class)
class GlWrapperTest {

  /**
   * Reflection handle to GlProgram's private fragmentShader field, made accessible once per test
   * instance so fragmentSource can read the unexpanded shader text of any program.
   */
  private val fragmentOf = GlProgram::class.java.getDeclaredField("fragmentShader").apply { isAccessible = true }

  private fun fragmentSource(program: GlProgram) =
    (fragmentOf.get(program) as ly.img.android.opengl.canvas.GlShader).source

  @Test
  fun markersExpandAndProgramIsBuiltWithItsUniforms() {
    // An anonymous subclass gives an instance of the program class whose shader text is read.
    val blur = object : LinearBlurGradientProgram() {}
    val source = GlProgram.expandMarkers(fragmentSource(blur), GLES20.GL_TEXTURE_2D)
    // A leftover '#' would be an unexpanded marker or directive; the whole source is the failure
    // message so the text shows up in the report.
    assertFalse(source, source.contains("#"))
    assertTrue(source.contains("uniform float u_blurRadius;"))
    assertTrue(source.contains("uniform vec2 u_startPosition;"))
    // The sampler and LOD rectangle arrays take the marker's uniform name u_image as a suffix and
    // have 8 entries each.
    assertTrue(source.contains("uniform sampler2D texu_image[8];"))
    assertTrue(source.contains("uniform ivec4 lodRectu_image[8];"))
    // The call is bound to the function the marker declared.
    assertTrue(source.contains("textureVirtualMipMap2D_u_image(v_texCoord + u_delta"))
    assertFalse(source.contains("textureVirtualMipMap2D(u_image"))

    val sharpen = object : SharpenProgram() {}
    // For the external OES target the expansion puts the extension directive first and declares
    // the image as a samplerExternalOES.
    val external = GlProgram.expandMarkers(fragmentSource(sharpen), GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
    assertTrue(external.startsWith("#extension GL_OES_EGL_image_external : require\n"))
    assertTrue(external.contains("uniform samplerExternalOES u_image;"))

    // useProgram builds and links the program, so the handle is nonzero only after it; a location
    // of -1 from GL would mean the uniform was not found.
    blur.useProgram()
    assertNotEquals(0, blur.handle)
    assertTrue(blur.getUniform("u_blurRadius") >= 0)
    // A new variant is a new program, and the cached locations are dropped with the old one.
    val first = blur.handle
    // Asking for another texture target forces a differently expanded source.
    blur.useProgram(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
    assertNotEquals(first, blur.handle)
  }

  @Test
  fun everyProgramExpandsToPlainGlslAndLinks() {
    // Every listed program, including the shader variants, must expand and link with the 2D
    // target.
    val programs = listOf(
      GlProgramShapeDraw(), GlProgramAdjust(), GlProgramClarity(), GlProgramCropMask(), GlProgram3DLut(),
      GlProgramDuoTone(), GlProgramPreparePNGData(), GlProgramShiftOrderAndConvertToYUV(), StickerProgram(),
      InvertCutProgram(), GlProgramGaussianBlur(), GlProgramLinearBlur(), GlProgramMirroredBlur(), GlProgramRadialBlur(),
      BlurGradientVariant(), DitheredVignetteVariant(), StripesProgramVariant(), BaseColorVariant()
    )
    for (program in programs) {
      val source = GlProgram.expandMarkers(fragmentSource(program), GLES20.GL_TEXTURE_2D)
      // The class name in each message tells which program failed.
      assertFalse(program.javaClass.name, source.contains("#"))
      program.useProgram()
      assertNotEquals(program.javaClass.name, 0, program.handle)
    }
  }

  @Test
  fun frameBufferKeepsItsSizeThroughChangeSize() {
    val buffer = GlFrameBufferTexture(4, 3)
    // Asking for the size the buffer already has reports no change.
    assertFalse(buffer.changeSize(4, 3))
    // Recording once allocates the storage, which makes isReady true.
    buffer.startRecord(true, 0)
    buffer.stopRecord()
    assertTrue(buffer.isReady())
    assertNotEquals(0, buffer.frameBufferId)

    val other = GlTexture().apply { width = 16; height = 9 }
    // changeSize takes the width and height of another texture and returns true because 16x9
    // differs from 4x3.
    assertTrue(buffer.changeSize(other))
    assertEquals(16, buffer.width)
    assertEquals(9, buffer.height)
    // The storage of the old size is gone until the buffer is used again.
    assertFalse(buffer.isReady())
    buffer.startRecord()
    buffer.stopRecord()
    assertTrue(buffer.isReady())

    // As the asserts show, a width of 0 becomes 1 and a height of 2.2 becomes 3.
    buffer.setSize(0f, 2.2f)
    assertEquals(1, buffer.width)
    assertEquals(3, buffer.height)
  }

  @Test
  fun glThreadRunsWorkAndRebindsItsObjectsOnRecover() {
    // The thread is terminated in finally so it never outlives the test, even when an assert
    // fails.
    val thread = GlThread("test")
    try {
      var rebound = 0
      // runSynchronously runs the block on the GL thread and returns its value; the texture is
      // created and recorded there, so it belongs to that thread's context and counts each
      // onRebound call.
      val texture = thread.runSynchronously {
        object : GlFrameBufferTexture(2, 2) {
          override fun onRebound() {
            super.onRebound()
            rebound++
          }
        }.apply { startRecord(); stopRecord() }
      }
      // Inside work run on the thread, GlThread.current() is that same thread.
      assertTrue(thread.runSynchronously { texture.isReady() && GlThread.current() === thread })
      // recover is run on the GL thread itself; the counter shows onRebound was called exactly
      // once for the one texture.
      thread.runSynchronously { thread.recover() }
      assertEquals(1, rebound)
      // After a new context the texture allocates again when used.
      assertFalse(texture.isReady())
    } finally {
      thread.terminate()
    }
  }

  @Test
  fun maxTextureSizeFallsBackWhenGlReportsNone() {
    // Robolectric's GL leaves GL_MAX_TEXTURE_SIZE at 0.
    assertEquals(GlTexture.FALLBACK_MAX_TEXTURE_SIZE, GlTexture.maxTextureSize())
    // getMaxSize falls back to the same constant as maxTextureSize.
    assertEquals(GlTexture.FALLBACK_MAX_TEXTURE_SIZE, GlTexture.getMaxSize())
  }

  /**
   * Native graphics mode makes Bitmap.compress write real PNG files that the decoder can read.
   */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  fun aSourceSetWhileTheFormerOneStillLoadsGetsItsPreview() {
    // Writes a blank ARGB PNG of the given size to a temp file that is deleted when the JVM exits.
    fun png(width: Int, height: Int) = java.io.File.createTempFile("source", ".png").apply {
      deleteOnExit()
      outputStream().use { android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }
    val texture = ly.img.android.opengl.textures.SourceTileTexture()
    // The large source is still loading when the small one replaces it; polling up to ten seconds
    // for isLoaded, then a width of 30, shows the later source is the one that loads.
    texture.setSource(ly.img.android.pesdk.backend.decoder.ImageSource.create(png(3000, 2000)), false)
    texture.setSource(ly.img.android.pesdk.backend.decoder.ImageSource.create(png(30, 20)), false)
    val end = System.currentTimeMillis() + 10000
    while (!texture.isLoaded && System.currentTimeMillis() < end) Thread.sleep(10)
    assertTrue(texture.isLoaded)
    assertEquals(30, texture.width)
  }
}
