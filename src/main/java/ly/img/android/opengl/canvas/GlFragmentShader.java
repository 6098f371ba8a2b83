package ly.img.android.opengl.canvas;

import android.opengl.GLES20;

/** Fragment shader source of a {@link GlProgram}. */
public class GlFragmentShader extends GlShader {
  public GlFragmentShader(String source) {
    super(source);
  }

  @Override
  public int getType() {
    return GLES20.GL_FRAGMENT_SHADER;
  }
}
