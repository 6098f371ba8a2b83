/*
 * Fills each fragment with the uniform background color, premultiplied by its alpha, where the
 * background texture coordinate falls outside the unit square on either axis, and with transparent
 * black inside it. The uniform's location is fetched on the first setBackgroundColor call, cached,
 * and forgotten again by onHandlesInvalid.
 */
package shaders;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;

public abstract class BackgroundColorProgram extends GlProgram {

  /**
   * Cached u_background_color location; -1 means it has to be looked up again.
   */
  private int backgroundColorLocation = -1;

  public BackgroundColorProgram() {
    super(
      new GlVertexShader(
        "attribute vec4 a_position;\n" +
          "attribute vec4 a_texCoord;\n" +
          "attribute vec4 a_backgroundTexCoord;\n" +
          "\n" +
          "varying vec2 v_texCoord;\n" +
          "varying vec2 v_backgroundTexCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_Position = a_position;\n" +
          "    v_texCoord = a_texCoord.xy;\n" +
          "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
          "}"
      ),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "varying vec2 v_texCoord;\n" +
          "varying vec2 v_backgroundTexCoord;\n" +
          "\n" +
          "uniform vec4 u_background_color;\n" +
          "\n" +
          "void main() {\n" +
          "  gl_FragColor = mix(\n" +
          "      vec4(0.,0.,0., 0.),\n" +
          "      vec4(u_background_color.rgb * u_background_color.a, u_background_color.a),\n" +
          "      float(\n" +
          "          v_backgroundTexCoord.x < 0.0 || // Left\n" +
          "          v_backgroundTexCoord.y < 0.0 || // Top\n" +
          "          v_backgroundTexCoord.x > 1.0 || // Right\n" +
          "          v_backgroundTexCoord.y > 1.0    // Bottom\n" +
          "      )\n" +
          "  );\n" +
          "}"
      )
    );
  }


  /**
   * Takes straight alpha because the shader multiplies rgb by a: (1, 0, 0, 0.5) is drawn as (0.5,
   * 0, 0, 0.5). Like any glUniform call it writes to the program currently in use, so this program
   * must be bound first.
   */
  public void setBackgroundColor(float r, float g, float b, float a) {
    if (backgroundColorLocation == -1) backgroundColorLocation = getUniform("u_background_color");
    GLES20.glUniform4f(backgroundColorLocation, r, g, b, a);
  }


  @Override
  public void onHandlesInvalid() {
    backgroundColorLocation = -1;
  }
}
