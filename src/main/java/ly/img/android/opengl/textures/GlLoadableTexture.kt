package ly.img.android.opengl.textures

/** A texture whose content is loaded in the background. */
interface GlLoadableTexture {
  /** True once all of the content is loaded. */
  val isLoaded: Boolean
}
