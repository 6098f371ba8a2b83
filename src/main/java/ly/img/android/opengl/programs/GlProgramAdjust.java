/*
 * Holds one shader program that runs a series of colour adjustments on an image in a fixed order.
 * The caller first makes the program current, then sets the texture, colour matrix and the six
 * scalar uniforms through the setters, then draws. Each glUniform call writes to the program that
 * is in use at that moment, so calling a setter before the program is current has no effect on
 * this program. The colour math runs on unpremultiplied values, and the result is premultiplied
 * again at the end.
 */
package ly.img.android.opengl.programs;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Color adjustments on a premultiplied image: the color matrix (exposure, saturation, contrast,
 * brightness), then blacks and whites (move the dark and light ends, -1..1), shadows and
 * highlights (lift or lower the dark and light tones, -1..1), temperature (warm positive, cool
 * negative, -1..1) and gamma (1 keeps the image).
 */
public class GlProgramAdjust extends GlProgram {

  public GlProgramAdjust() {
    // The steps run in order: matrix, range, shadows and highlights, temperature, gamma. For
    // example, blacks 0.4 gives low 0.1 and high 1.0, so 0.55 maps to 0.45 / 0.9 = 0.5. A
    // luminance of 0.25 gives a shadow weight of 0.5, so a shadow value of 1 adds 0.125. The
    // shadow step is not clamped on its own; the clamp after the temperature step covers it. The
    // tint minus its own luminance adds nothing to the luminance, because the weights sum to 1. A
    // gamma of 2 turns 0.25 into 0.5. A pixel with alpha 0 ends as all zeros.
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "uniform mat4 u_colorMatrix;\n" +
          "uniform vec4 u_colorOffset;\n" +
          "uniform float u_blacks;\n" +
          "uniform float u_whites;\n" +
          "uniform float u_shadow;\n" +
          "uniform float u_highlight;\n" +
          "uniform float u_temperature;\n" +
          "uniform float u_gamma;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n" +
          "const vec3 warm = vec3(0.93, 0.54, 0.0);\n" +
          "const vec3 cool = vec3(0.0, 0.56, 0.93);\n" +
          "const float EPSILON = 0.000001;\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "    color.rgb /= max(color.a, EPSILON); // unpremultiply\n" +
          "\n" +
          "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
          "\n" +
          "    // blacks and whites move the ends of the range\n" +
          "    float low = u_blacks * 0.25;\n" +
          "    float high = 1.0 + u_whites * 0.25;\n" +
          "    color.rgb = clamp((color.rgb - low) / max(high - low, EPSILON), 0.0, 1.0);\n" +
          "\n" +
          "    // shadows and highlights weigh by the luminance\n" +
          "    float luminance = dot(color.rgb, luminanceWeights);\n" +
          "    float shadowWeight = 1.0 - smoothstep(0.0, 0.5, luminance);\n" +
          "    float highlightWeight = smoothstep(0.5, 1.0, luminance);\n" +
          "    color.rgb += (u_shadow * shadowWeight + u_highlight * highlightWeight) * 0.25;\n" +
          "\n" +
          "    // temperature tints toward warm or cool, keeping the luminance\n" +
          "    vec3 tint = mix(cool, warm, step(0.0, u_temperature));\n" +
          "    vec3 tinted = color.rgb + (tint - vec3(dot(tint, luminanceWeights))) * abs(u_temperature) * 0.2;\n" +
          "    color.rgb = clamp(tinted, 0.0, 1.0);\n" +
          "\n" +
          "    color.rgb = pow(color.rgb, vec3(1.0 / max(u_gamma, EPSILON)));\n" +
          "\n" +
          "    color.rgb *= color.a; // premultiply\n" +
          "    gl_FragColor = color;\n" +
          "}"
      )
    );
  }

  /**
   * The image is bound on texture unit 0.
   */
  public void setUniformImage(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  /**
   * The shader multiplies the colour by the 4x4 part and then adds the offset vector, before any
   * other step.
   */
  public void setUniformColorMatrix(ColorMatrix colorMatrix) {
    setColorMatrix("u_colorMatrix", "u_colorOffset", colorMatrix);
  }

  /**
   * A value of 1 moves the dark end to 0.25, so every value below 0.25 becomes black.
   */
  public void setUniformBlacks(float value) {
    GLES20.glUniform1f(getUniform("u_blacks"), value);
  }

  /**
   * A value of -1 lowers the light end to 0.75, so every value above 0.75 becomes white.
   */
  public void setUniformWhites(float value) {
    GLES20.glUniform1f(getUniform("u_whites"), value);
  }

  /**
   * The full value of 1 adds 0.25 to pixels with a luminance of 0, and the amount falls to nothing
   * at a luminance of 0.5.
   */
  public void setUniformShadow(float value) {
    GLES20.glUniform1f(getUniform("u_shadow"), value);
  }

  /**
   * The amount starts at a luminance of 0.5 and reaches 0.25 times the value at a luminance of 1.
   */
  public void setUniformHighlight(float value) {
    GLES20.glUniform1f(getUniform("u_highlight"), value);
  }

  /**
   * At 1, the colour moves by 0.2 times the warm tint minus that tint's luminance. A value of 0
   * leaves the colour unchanged.
   */
  public void setUniformTemperature(float value) {
    GLES20.glUniform1f(getUniform("u_temperature"), value);
  }

  /**
   * A value of 0 or less is raised to EPSILON before the shader divides by it.
   */
  public void setUniformGamma(float value) {
    GLES20.glUniform1f(getUniform("u_gamma"), value);
  }
}
