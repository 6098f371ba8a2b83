package ly.img.android.opengl.canvas;

/** Vertex shader source of a {@link GlProgram}. */
public class GlVertexShader extends GlShader {

  /** Passes a_position through and the texture coordinate on as v_texCoord. */
  public static final String DEFAULT =
    "attribute vec4 a_position;\n" +
      "attribute vec4 a_texCoord;\n" +
      "varying vec2 v_texCoord;\n" +
      "\n" +
      "void main() {\n" +
      "    gl_Position = a_position;\n" +
      "    v_texCoord = a_texCoord.xy;\n" +
      "}";

  /** The default vertex shader. */
  public GlVertexShader() {
    this(DEFAULT);
  }
  public GlVertexShader(String source) {
    super(source);
  }
}
