/*
 * Holds a one-colour fill program whose vertex stage is the default one.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;

/**
 * Fills the shape with one color, premultiplied (the backdrop of an inverted text design).
 */
public class InvertCutProgram extends GlProgram {

  public InvertCutProgram() {
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform vec4 u_color;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a);\n" +
          "}"
      )
    );
  }

  /** Unpremultiplied 0..1. */
  public void setColor(float r, float g, float b, float a) {
    // The shader premultiplies this colour. For example, (1, 0, 0, 0.5) is written as (0.5, 0, 0,
    // 0.5).
    GLES20.glUniform4f(getUniform("u_color"), r, g, b, a);
  }
}
