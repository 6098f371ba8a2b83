package ly.img.android.opengl.programs;

import android.opengl.GLES20;

/**
 * Linear focus: sharp at u_startPosition, the blur grows toward u_endPosition and is full beyond it.
 * The passes are those of {@link GlProgramGaussianBlur}.
 */
public class GlProgramLinearBlur extends GlProgramGaussianBlur {

  public GlProgramLinearBlur() {
    super(
      "uniform #RELATIVE vec2 u_startPosition;\n" +
        "uniform #RELATIVE vec2 u_endPosition;\n",
      "    vec2 direction = u_endPosition - u_startPosition;\n" +
        "    float along = dot(v_texCoord - u_startPosition, direction) / max(dot(direction, direction), 0.000001);\n" +
        "    float radius = u_blurRadius * smoothstep(0.0, 1.0, along);\n"
    );
  }

  /** In image coordinates. */
  public void setStartPosition(float x, float y) {
    GLES20.glUniform2fv(getUniform("u_startPosition"), 1, mapRelative(x, y), 0);
  }

  /** In image coordinates. */
  public void setEndPosition(float x, float y) {
    GLES20.glUniform2fv(getUniform("u_endPosition"), 1, mapRelative(x, y), 0);
  }
}
