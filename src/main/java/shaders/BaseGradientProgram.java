package shaders;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a brush stamp texture as points: each point of a_position is a square of u_size pixels
 * showing the stamp, with its alpha scaled by u_alpha.
 */
public abstract class BaseGradientProgram extends GlProgram {

  private int
    imageLocation = -1,
    alphaLocation = -1,
    sizeLocation = -1;

  public BaseGradientProgram() {
    super(
      new GlVertexShader(
        "attribute vec4 a_position;\n" +
          "uniform float u_size;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_Position = a_position;\n" +
          "    gl_PointSize = u_size;\n" +
          "}"
      ),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "uniform float u_alpha;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_FragColor = texture2D(u_image, gl_PointCoord) * u_alpha;\n" +
          "}"
      )
    );
  }

  public void setTexture(GlTexture texture) {
    if (imageLocation == -1) imageLocation = getUniform("u_image");
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /** 0..1, multiplies the premultiplied stamp. */
  public void setAlpha(float alpha) {
    if (alphaLocation == -1) alphaLocation = getUniform("u_alpha");
    GLES20.glUniform1f(alphaLocation, alpha);
  }

  /** The side of a stamp in pixels. */
  public void setSize(float size) {
    if (sizeLocation == -1) sizeLocation = getUniform("u_size");
    GLES20.glUniform1f(sizeLocation, size);
  }

  @Override
  public void onHandlesInvalid() {
    imageLocation = -1;
    alphaLocation = -1;
    sizeLocation = -1;
  }
}
