package ly.img.android.opengl.canvas;

/**
 * GLSL source of one shader stage of a {@link GlProgram}; the markers in it are expanded by the
 * program when it is built.
 */
public abstract class GlShader {
  private final String source;

  protected GlShader(String source) {
    this.source = source;
  }

  public String getSource() {
    return source;
  }
}
