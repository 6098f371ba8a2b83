/*
 * Holds one shader program that combines an image with an overlay using one of nine blend
 * formulas. The caller makes the program current, binds the image on unit 0 and the overlay on
 * unit 1, and sets the mode and the intensity. Each pixel mixes its unpremultiplied colour toward
 * the blended colour. The mix weight is the overlay's alpha times the intensity, and it is zero
 * where the background coordinates fall outside 0..1.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import blend.BlendMode;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Blends an overlay over an image: the image is read at the texture coordinates, the overlay at
 * the background coordinates (outside 0..1 nothing is blended). The blended colour replaces the
 * image's by the overlay's alpha times the intensity; the image keeps its alpha.
 */
public class GlProgramOverlayBlend extends GlProgram {

  public GlProgramOverlayBlend() {
    // The vertex stage passes two sets of coordinates, so the overlay can be placed apart from the
    // image. The float u_mode is compared against half steps, so the order of the ordinals in
    // BlendMode must match the order of the if chain. Any ordinal of 8 or more falls through to
    // soft light. HARDLIGHT reuses the overlay formula with its arguments swapped. For example, an
    // overlay alpha of 0.5 and an intensity of 0.8 move the colour 40% of the way to the blend. A
    // coordinate of exactly 0 or 1 still counts as inside.
    super(
      new GlVertexShader(
        "attribute vec4 a_position;\n" +
          "attribute vec4 a_texCoord;\n" +
          "attribute vec4 a_backgroundTexCoord;\n" +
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
          "uniform #INPUT_TYPE u_image;\n" +
          "uniform sampler2D u_overlay;\n" +
          "uniform float u_mode;       // ordinal of the BlendMode\n" +
          "uniform float u_intensity;\n" +
          "varying vec2 v_texCoord;\n" +
          "varying vec2 v_backgroundTexCoord;\n" +
          "\n" +
          "vec3 overlayOf(vec3 b, vec3 s) {\n" +
          "    return mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, b));\n" +
          "}\n" +
          "\n" +
          "vec3 blend(vec3 b, vec3 s) {\n" +
          "    if (u_mode < 0.5) return 1.0 - min(vec3(1.0), (1.0 - b) / max(s, vec3(0.0001)));\n" + // COLORBURN
          "    if (u_mode < 1.5) return min(b, s);\n" +                                            // DARKEN
          "    if (u_mode < 2.5) return overlayOf(s, b);\n" +                                      // HARDLIGHT
          "    if (u_mode < 3.5) return max(b, s);\n" +                                            // LIGHTEN
          "    if (u_mode < 4.5) return b * s;\n" +                                                // MULTIPLY
          "    if (u_mode < 5.5) return s;\n" +                                                    // NORMAL
          "    if (u_mode < 6.5) return overlayOf(b, s);\n" +                                      // OVERLAY
          "    if (u_mode < 7.5) return 1.0 - (1.0 - b) * (1.0 - s);\n" +                          // SCREEN
          "    return (1.0 - 2.0 * s) * b * b + 2.0 * s * b;\n" +                                  // SOFTLIGHT
          "}\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 image = texture2D(u_image, v_texCoord);\n" +
          "    vec4 overlay = texture2D(u_overlay, v_backgroundTexCoord);\n" +
          "    float inside = step(0.0, v_backgroundTexCoord.x) * step(v_backgroundTexCoord.x, 1.0)\n" +
          "        * step(0.0, v_backgroundTexCoord.y) * step(v_backgroundTexCoord.y, 1.0);\n" +
          "    vec3 b = image.rgb / max(image.a, 0.0001);\n" +
          "    vec3 s = overlay.rgb / max(overlay.a, 0.0001);\n" +
          "    vec3 color = mix(b, clamp(blend(b, s), 0.0, 1.0), overlay.a * u_intensity * inside);\n" +
          "    gl_FragColor = vec4(color * image.a, image.a);\n" +
          "}"
      )
    );
  }

  /**
   * The image is bound on unit 0.
   */
  public void setImage(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  /**
   * The overlay uses unit 1, so it does not take the image's unit 0.
   */
  public void setOverlay(GlTexture texture) {
    texture.bindTexture(getUniform("u_overlay"), GLES20.GL_TEXTURE1);
  }

  /**
   * The ordinal is sent as a float, and the shader picks the formula by comparing it against
   * thresholds such as 0.5 and 1.5.
   */
  public void setBlendMode(BlendMode mode) {
    GLES20.glUniform1f(getUniform("u_mode"), mode.ordinal());
  }

  /** 0..1 */
  public void setIntensity(float intensity) {
    // A value of 0 leaves the image unchanged, and 1 applies the blend at the overlay's full
    // alpha.
    GLES20.glUniform1f(getUniform("u_intensity"), intensity);
  }
}
