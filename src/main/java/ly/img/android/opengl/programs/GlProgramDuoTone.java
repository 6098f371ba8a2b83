/*
 * Holds one shader program that maps each pixel's luminance onto a gradient between two colours.
 * The caller makes the program current, then sets the image, both colours and the intensity. The
 * luminance is taken from unpremultiplied values. The source alpha is kept and premultiplies the
 * result.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Duotone: the luminance, shifted by u_intensity (-1..1, 0 keeps it), picks a color between
 * u_darkColor and u_lightColor.
 */
public class GlProgramDuoTone extends GlProgram {

  public GlProgramDuoTone() {
    // For example, a luminance of 0.3 with an intensity of 0.5 gives 0.8, which is 80% of the way
    // from the dark colour to the light one. Intensity 1 turns every pixel into the light colour.
    // The alpha of the two colours plays no part.
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "uniform vec4 u_darkColor;\n" +
          "uniform vec4 u_lightColor;\n" +
          "uniform float u_intensity;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "const vec3 luminanceWeights = vec3(0.299, 0.587, 0.114);\n" +
          "const float EPSILON = 0.000001;\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "    float luminance = dot(color.rgb / max(color.a, EPSILON), luminanceWeights);\n" +
          "    luminance = clamp(luminance + u_intensity, 0.0, 1.0);\n" +
          "    vec3 toned = mix(u_darkColor.rgb, u_lightColor.rgb, luminance);\n" +
          "    gl_FragColor = vec4(toned * color.a, color.a);\n" +
          "}"
      )
    );
  }

  public void setImageTexture(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  /** An ARGB color. */
  public void setDarkColor(int color) {
    // Only the red, green and blue of this colour reach the output.
    setColor("u_darkColor", color);
  }

  /** An ARGB color. */
  public void setLightColor(int color) {
    // The light colour is used in full once the shifted luminance reaches 1.
    setColor("u_lightColor", color);
  }

  /**
   * The value is added to the luminance before clamping, so at -1 every pixel gets the dark
   * colour.
   */
  public void setIntensity(float intensity) {
    GLES20.glUniform1f(getUniform("u_intensity"), intensity);
  }
}
