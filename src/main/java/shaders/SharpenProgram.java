/*
 * Sharpens or softens an image by mixing each pixel with a five-tap cross filter. For positive
 * u_sharpness the filter is 5 times the center minus the four neighbours; otherwise it is the
 * average of all five taps. Both the filter result and the center are unpremultiplied and clamped,
 * then mixed by |u_sharpness| and premultiplied again. Uniform locations are cached on first use
 * and cleared by onHandlesInvalid.
 */
package shaders;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

public abstract class SharpenProgram extends GlProgram {

  private int
    imageLocation = -1,
    sharpnessLocation = -1,
    pixelDimensionLocation = -1;

  /**
   * On a flat area the sharpen filter gives 5c - 4c = c, so only edges change. A center of 0.6
   * beside neighbours of 0.4 gives 3.0 - 1.6 = 1.4, which is clamped to 1.
   */
  public SharpenProgram() {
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
        "precision mediump float;\n" +
          "\n" +
          "varying vec2 v_texCoord;\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "\n" +
          "uniform vec2 u_pixelDimension;\n" +
          "uniform float u_sharpness;\n" +
          "\n" +
          "const float EPSILON = 0.000001;\n" +
          "\n" +
          "\n" +
          "void main() {\n" +
          "\n" +
          "    vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
          "\n" +
          "    float factor        = mix(0.2, -1.0, float(u_sharpness > 0.0));\n" +
          "    vec4 sharpenedColor = mix(0.2,  5.0, float(u_sharpness > 0.0)) * color;\n" +
          "\n" +
          "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2(-1.0,  0.0)), 0.0, 1.0);\n" +
          "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0, -1.0)), 0.0, 1.0);\n" +
          "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0,  1.0)), 0.0, 1.0);\n" +
          "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 1.0,  0.0)), 0.0, 1.0);\n" +
          "\n" +
          "    color.rgb /= max(color.a, EPSILON); // unpremultiply\n" +
          "    sharpenedColor.rgb /= max(sharpenedColor.a, EPSILON); // unpremultiply\n" +
          "\n" +
          "    sharpenedColor = clamp(sharpenedColor, 0.0, 1.0);\n" +
          "\n" +
          "    color = clamp(mix(color, sharpenedColor, abs(u_sharpness)), 0.0, 1.0);\n" +
          "\n" +
          "    color.rgb *= color.a; // Do premultiplie alpha\n" +
          "\n" +
          "    gl_FragColor = color;\n" +
          "\n" +
          "}"
      )
    );
  }


  /**
   * Binds the texture to unit 0 through the u_image location.
   */
  public void setInputImage(GlTexture image) {
    if (imageLocation == -1) imageLocation = getUniform("u_image");
    image.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }


  /**
   * Step to each neighbour in texture coordinates; one texel of a 1000-pixel-wide input is 0.001.
   */
  public void setPixelDimension(float w, float h) {
    if (pixelDimensionLocation == -1) pixelDimensionLocation = getUniform("u_pixelDimension");
    GLES20.glUniform2f(pixelDimensionLocation, w, h);
  }


  /**
   * The sign picks the filter and the magnitude sets the mix: 0 leaves the image unchanged, 1
   * gives the full sharpen and -1 the full five-tap average. Magnitudes above 1 extrapolate before
   * the final clamp.
   */
  public void setSharpness(float amount) {
    if (sharpnessLocation == -1) sharpnessLocation = getUniform("u_sharpness");
    GLES20.glUniform1f(sharpnessLocation, amount);
  }



  @Override
  public void onHandlesInvalid() {
    imageLocation = -1;
    sharpnessLocation = -1;
    pixelDimensionLocation = -1;
  }
}
