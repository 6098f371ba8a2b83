/*
 * Holds one shader program that increases or reduces local contrast. It compares each pixel with a
 * box average of nine samples around it. The caller makes the program current, then sets the
 * image, the texel size, the intensity and the colour matrix; the matrix step runs after the
 * contrast step. Both the pixel and the average are unpremultiplied before they are compared.
 */
package ly.img.android.opengl.programs;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Clarity: adds (positive intensity) or removes (negative) local contrast, the difference between
 * the image and a 9-tap blur around it, mostly in the mid tones; the color matrix then corrects
 * the saturation and contrast. u_texelSize is one pixel in texture coordinates.
 */
public class GlProgramClarity extends GlProgram {

  public GlProgramClarity() {
    // The nine samples are 4 texels apart, at offsets of -4, 0 and +4 pixels along each axis. The
    // mid-tone weight is 1 at a luminance of 0.5, 0.5 at a luminance of 0.25, and 0 at 0 or 1. For
    // example, a red of 0.6 against an average of 0.5, with intensity 1 and luminance 0.5, becomes
    // 0.7.
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "uniform vec2 u_texelSize;\n" +
          "uniform float u_intensity;\n" +
          "uniform mat4 u_colorMatrix;\n" +
          "uniform vec4 u_colorOffset;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n" +
          "const float EPSILON = 0.000001;\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "    vec4 blurred = vec4(0.0);\n" +
          "    for (float x = -1.0; x <= 1.0; x++) {\n" +
          "        for (float y = -1.0; y <= 1.0; y++) {\n" +
          "            blurred += texture2D(u_image, v_texCoord + vec2(x, y) * u_texelSize * 4.0);\n" +
          "        }\n" +
          "    }\n" +
          "    blurred /= 9.0;\n" +
          "\n" +
          "    color.rgb /= max(color.a, EPSILON); // unpremultiply\n" +
          "    blurred.rgb /= max(blurred.a, EPSILON);\n" +
          "\n" +
          "    float luminance = dot(color.rgb, luminanceWeights);\n" +
          "    float midTones = 1.0 - abs(luminance * 2.0 - 1.0);\n" +
          "    color.rgb = clamp(color.rgb + (color.rgb - blurred.rgb) * u_intensity * midTones, 0.0, 1.0);\n" +
          "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
          "\n" +
          "    color.rgb *= color.a; // premultiply\n" +
          "    gl_FragColor = color;\n" +
          "}"
      )
    );
  }

  public void setUniformImage(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  /**
   * For a 1000-pixel-wide image the width is 0.001, so the horizontal samples sit 0.004 away from
   * the pixel.
   */
  public void setUniformTexelSize(float width, float height) {
    GLES20.glUniform2f(getUniform("u_texelSize"), width, height);
  }

  /** -1..1. */
  public void setUniformIntensity(float intensity) {
    // A value of 0 leaves only the colour matrix step, and a negative value moves the pixel toward
    // the average.
    GLES20.glUniform1f(getUniform("u_intensity"), intensity);
  }

  /**
   * The colour is multiplied by the matrix and the offset is then added. The matrix is applied to
   * the contrast result and is clamped to 0..1.
   */
  public void setUniformColorMatrix(ColorMatrix colorMatrix) {
    setColorMatrix("u_colorMatrix", "u_colorOffset", colorMatrix);
  }
}
