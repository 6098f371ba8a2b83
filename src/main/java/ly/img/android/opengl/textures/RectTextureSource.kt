package ly.img.android.opengl.textures

/**
 * A texture read through the virtualMipMap2D marker of a program: several levels, each with a lod
 * rect of four ints (width, height, border, both borders), see GlProgram.
 */
interface RectTextureSource {
  /** Binds the levels on consecutive units from [unit] (GL_TEXTURE0 + n) to the sampler array at [location]. */
  fun bindVirtualTexture(location: Int, unit: Int)

  /** Completes the lod rects before they are read. */
  fun prepareLodRects()

  /** Four ints per level. */
  fun getLodRects(): IntArray

  /** The number of lod rects in [getLodRects]. */
  fun getLodRectCount(): Int
}
