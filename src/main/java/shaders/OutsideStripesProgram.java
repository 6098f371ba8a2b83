/*
 * Draws an image through a color matrix, and where the background coordinate leaves the unit
 * square, replaces it with diagonal stripes. Each fragment unpremultiplies its sample, applies
 * u_colorMatrix and u_colorOffset, clamps the result and premultiplies again. Outside the square,
 * a stripe mask picks either the line color, scaled by that alpha, or transparent black. Setters
 * cache their uniform locations on first use and onHandlesInvalid clears them.
 */
package shaders;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

public abstract class OutsideStripesProgram extends GlProgram {

  private int
    outsideLineAspectLocation = -1,
    colorMatrixLocation = -1,
    imageLocation = -1,
    colorOffsetLocation = -1,
    outsideLineColorLocation = -1,
    outsideRangeRectLocation = -1;

  /**
   * Background coordinates are mapped through u_outsideRangeRect into stage space, giving s = x *
   * aspect + y. A fragment is striped when mod(50 s, 2) < 1.5, so each period of 0.04 in s is
   * three quarters line and one quarter gap; s = 0.035 gives 1.75, which is a gap.
   */
  public OutsideStripesProgram() {
    super(
      new GlVertexShader(
        "attribute vec4 a_position;\n" +
          "attribute vec4 a_texCoord;\n" +
          "attribute vec4 a_backgroundTexCoord;\n" +
          "    \n" +
          "varying vec2 v_texCoord;\n" +
          "varying vec2 v_backgroundTexCoord;\n" +
          "    \n" +
          "void main() {\n" +
          "    gl_Position = a_position;\n" +
          "    v_texCoord = a_texCoord.xy;\n" +
          "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
          "}"
      ),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform mediump #INPUT_TYPE u_image;\n" +
          "uniform mat4 u_colorMatrix;\n" +
          "uniform vec4 u_colorOffset;\n" +
          "\n" +
          "uniform vec4 u_outsideLineColor;\n" +
          "uniform vec4 u_outsideRangeRect; //(left, top, width, height)\n" +
          "uniform float u_outsideLineAspect;\n" +
          "\n" +
          "varying vec2 v_texCoord;\n" +
          "varying vec2 v_backgroundTexCoord;\n" +
          "\n" +
          "const float lineCount   = 50.0;\n" +
          "const float lineWeight  = 1.5;\n" +
          "const vec3  grayWeights = vec3(0.0125, 0.025, 0.00625);\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "\n" +
          "    color.rgb /= color.a; // Undo premultiply alpha\n" +
          "\n" +
          "    // Apply Color Matrix\n" +
          "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
          "\n" +
          "    color.rgb *= color.a; // Do premultiply alpha\n" +
          "\n" +
          "    // Calculate outside stripes\n" +
          "    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;\n" +
          "    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);\n" +
          "\n" +
          "    // Check if outside\n" +
          "    gl_FragColor = mix(\n" +
          "        color,\n" +
          "        mix(\n" +
          "          vec4(0.,0.,0., 0.),\n" +
          "          clamp(u_outsideLineColor * color.a, 0.0, 1.0),\n" +
          "          float(vis)\n" +
          "        ),\n" +
          "        float(\n" +
          "            v_backgroundTexCoord.x < 0.0 || // Left\n" +
          "            v_backgroundTexCoord.y < 0.0 || // Top\n" +
          "            v_backgroundTexCoord.x > 1.0 || // Right\n" +
          "            v_backgroundTexCoord.y > 1.0    // Bottom\n" +
          "        )\n" +
          "    );\n" +
          "\n" +
          "}"
      )
    );
  }


  /**
   * The shader computes color * matrix on a column-major upload, so each run of four floats holds
   * one output channel's weights on r, g, b, a: matrix[0..3] makes red and matrix[4..7] makes
   * green. The identity passes colors through unchanged, and 16 floats are read from index 0.
   */
  public void setColorMatrix(float[] matrix) {
    if (colorMatrixLocation == -1) colorMatrixLocation = getUniform("u_colorMatrix");
    GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, matrix, 0);
  }


  /**
   * Added after the matrix and before the clamp, in straight-alpha terms, because the sample is
   * unpremultiplied first.
   */
  public void setColorOffset(float r, float g, float b, float a) {
    if (colorOffsetLocation == -1) colorOffsetLocation = getUniform("u_colorOffset");
    GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
  }


  public void setInputImage(GlTexture image) {
    if (imageLocation == -1) imageLocation = getUniform("u_image");
    image.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }


  /**
   * Weight of x against y in the stripe coordinate: 1 gives 45-degree stripes in stage
   * coordinates, and larger values make them steeper.
   */
  public void setOutsideLineAspect(float aspect) {
    if (outsideLineAspectLocation == -1) outsideLineAspectLocation = getUniform("u_outsideLineAspect");
    GLES20.glUniform1f(outsideLineAspectLocation, aspect);
  }


  /**
   * An RGBA color, which the shader scales by the pixel alpha.
   */
  public void setOutsideLineColor(float[] color) {
    // Reads four floats from color[0]; components above 1 saturate in the clamp after the alpha
    // scaling.
    if (outsideLineColorLocation == -1) outsideLineColorLocation = getUniform("u_outsideLineColor");
    GLES20.glUniform4fv(outsideLineColorLocation, 1, color, 0);
  }


  /**
   * Maps background coordinates 0..1 to left..left + width and top..top + height; (-0.5, -0.5, 2,
   * 2) sends 0 to -0.5 and 1 to 1.5.
   */
  public void setOutsideRangeRect(float left, float top, float width, float height) {
    if (outsideRangeRectLocation == -1) outsideRangeRectLocation = getUniform("u_outsideRangeRect");
    GLES20.glUniform4f(outsideRangeRectLocation, left, top, width, height);
  }



  @Override
  public void onHandlesInvalid() {
    outsideLineAspectLocation = -1;
    colorMatrixLocation = -1;
    imageLocation = -1;
    colorOffsetLocation = -1;
    outsideLineColorLocation = -1;
    outsideRangeRectLocation = -1;
  }
}
