/*
 * Draws u_color at full strength near the center of the texture coordinates and fades it toward
 * the rim. Per-pixel noise of up to one step is added before rounding down to 255 levels, which
 * breaks up banding in the fade. setColor and setHardness cache their uniform locations on first
 * use, and onHandlesInvalid clears both.
 */
package shaders;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;

public abstract class DitheredVignetteProgram extends GlProgram {

  private int
    hardnessLocation = -1,
    colorLocation = -1;

  public DitheredVignetteProgram() {
    super(
      new GlVertexShader(
        "attribute vec4 a_position;\n" +
          "attribute vec4 a_texCoord;\n" +
          "\n" +
          "varying highp vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_Position = a_position;\n" +
          "    v_texCoord = a_texCoord.xy;\n" +
          "}"
      ),
      new GlFragmentShader(
        "precision highp float;\n" +
          "\n" +
          "uniform vec4 u_color;\n" +
          "uniform float u_hardness;\n" +
          "varying highp vec2 v_texCoord;\n" +
          "\n" +
          "\n" +
          "const float gray_steps = 255.0;\n" +
          "float nrand(vec2 n) {\n" +
          "    return fract(sin(dot(n.xy, vec2(12.9898, 78.233))) * 43758.5453);\n" +
          "}\n" +
          "\n" +
          "void main() {\n" +
          "    float dist = smoothstep(u_hardness, 1.0, distance(v_texCoord, vec2(0.5, 0.5)) * 2.0);\n" +
          "    vec4 color = u_color + vec4(nrand(v_texCoord) / gray_steps);\n" +
          "    gl_FragColor = clamp(floor(color * (1.0 - dist) * gray_steps) / gray_steps, 0.0, 1.0);\n" +
          "}"
      )
    );
  }


  /**
   * All four channels fade together, so premultiplied input stays premultiplied.
   */
  public void setColor(float r, float g, float b, float a) {
    if (colorLocation == -1) colorLocation = getUniform("u_color");
    GLES20.glUniform4f(colorLocation, r, g, b, a);
  }


  /**
   * Sets where fading starts, measured as twice the distance from the center (0 at the center, 1
   * at the middle of each edge); with 0.5, a pixel 0.375 from the center gives 0.75, smoothstep
   * 0.5, so half strength.
   */
  public void setHardness(float hardness) {
    if (hardnessLocation == -1) hardnessLocation = getUniform("u_hardness");
    GLES20.glUniform1f(hardnessLocation, hardness);
  }



  @Override
  public void onHandlesInvalid() {
    hardnessLocation = -1;
    colorLocation = -1;
  }
}
