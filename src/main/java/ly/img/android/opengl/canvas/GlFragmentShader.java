package ly.img.android.opengl.canvas;

/** Fragment shader source of a {@link GlProgram}. */
public class GlFragmentShader extends GlShader {
  public GlFragmentShader(String source) {
    super(source);
  }
}
