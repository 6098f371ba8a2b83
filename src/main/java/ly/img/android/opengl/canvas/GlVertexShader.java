package ly.img.android.opengl.canvas;

import android.opengl.GLES20;

/** Vertex shader source of a {@link GlProgram}. */
public class GlVertexShader extends GlShader {
  public GlVertexShader(String source) {
    super(source);
  }

  @Override
  public int getType() {
    return GLES20.GL_VERTEX_SHADER;
  }
}
