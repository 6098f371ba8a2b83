package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a sticker (image, text or text design) on its layer quad: optionally masked by the alpha
 * of a mask texture (background removal), tinted by a color filter, and with the parts that lie
 * outside the rect of the shape's background coordinates (0..1, e.g. the crop) drawn in the
 * outside color. The result is premultiplied and scaled by the opacity.
 */
public class StickerProgram extends GlProgram {

  private boolean premultiplied = true;
  private boolean blending = false;
  private final float[] rect = new float[]{0.5f, 0.5f, 1f, 1f};
  private float aspectRatio = 1f;

  public StickerProgram() {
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
          "uniform sampler2D u_mask;\n" +
          "uniform float u_maskMode;       // 1: the alpha is multiplied by the mask's alpha\n" +
          "uniform float u_straightAlpha;  // 1: the image is not premultiplied\n" +
          "uniform float u_transparency;   // 1 - opacity\n" +
          "uniform vec4 u_tint;            // color filter: rgb replaces the color by a\n" +
          "uniform vec4 u_outsideColor;    // unpremultiplied\n" +
          "uniform float u_outsideFilter;  // 1: parts outside the rect get u_outsideColor\n" +
          "varying vec2 v_texCoord;\n" +
          "varying vec2 v_backgroundTexCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "    color.rgb *= mix(1.0, color.a, u_straightAlpha);\n" +
          "    color *= mix(1.0, texture2D(u_mask, v_texCoord).a, u_maskMode);\n" +
          "    color = mix(color, vec4(u_tint.rgb * color.a, color.a), u_tint.a);\n" +
          "\n" +
          "    float outside = float(\n" +
          "        v_backgroundTexCoord.x < 0.0 || v_backgroundTexCoord.y < 0.0 ||\n" +
          "        v_backgroundTexCoord.x > 1.0 || v_backgroundTexCoord.y > 1.0\n" +
          "    );\n" +
          "    vec4 outsideColor = vec4(u_outsideColor.rgb * u_outsideColor.a, u_outsideColor.a) * color.a;\n" +
          "    color = mix(color, outsideColor, outside * u_outsideFilter);\n" +
          "\n" +
          "    gl_FragColor = color * (1.0 - u_transparency);\n" +
          "}"
      )
    );
  }

  /** Whether the sticker textures hold premultiplied colors (the default). */
  public void setPremultiplied(boolean premultiplied) {
    this.premultiplied = premultiplied;
  }

  /** Whether drawing blends over what is there (premultiplied source over). */
  public void setBlending(boolean blending) {
    this.blending = blending;
  }

  @Override
  public void useProgram() {
    super.useProgram();
    GLES20.glUniform1f(getUniform("u_straightAlpha"), premultiplied ? 0f : 1f);
    if (blending) {
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
  }

  public void setTexture(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  public void setMaskTexture(GlTexture texture) {
    texture.bindTexture(getUniform("u_mask"), GLES20.GL_TEXTURE1);
  }

  /** 0: no mask, 1: the mask's alpha cuts the sticker. */
  public void setMaskMode(int mode) {
    GLES20.glUniform1f(getUniform("u_maskMode"), mode);
  }

  public void setOpacity(float opacity) {
    GLES20.glUniform1f(getUniform("u_transparency"), 1f - opacity);
  }

  /** Tints the sticker with an ARGB color; its alpha is the strength, 0 leaves the colors. */
  public void setColorFilter(int color) {
    setColor("u_tint", color);
  }

  /** Whether the parts outside the rect get the outside color. */
  public void setColorFilter(boolean outsideFilter) {
    GLES20.glUniform1f(getUniform("u_outsideFilter"), outsideFilter ? 1f : 0f);
  }

  /** The color (r, g, b, a in 0..1) of the parts outside the rect, which are then colored. */
  public void setOutsideColor(float[] color) {
    GLES20.glUniform4fv(getUniform("u_outsideColor"), 1, color, 0);
    setColorFilter(true);
  }

  /** The color (r, g, b, a in 0..1) of the parts outside the rect when the color filter is on. */
  public void setBackgroundColor(float[] color) {
    GLES20.glUniform4fv(getUniform("u_outsideColor"), 1, color, 0);
  }

  public void setBackColor(float[] color) {
    setBackgroundColor(color);
  }

  /**
   * The rect (center x, y, width, height relative to the region) whose outside is colored. The
   * shader reads it from the shape's background coordinates, which the layers set to the same rect.
   */
  public void setRect(float centerX, float centerY, float width, float height) {
    rect[0] = centerX;
    rect[1] = centerY;
    rect[2] = width;
    rect[3] = height;
  }

  public void setClipRect(float centerX, float centerY, float width, float height) {
    setRect(centerX, centerY, width, height);
  }

  public void setRectTransformation(float centerX, float centerY, float width, float height) {
    setRect(centerX, centerY, width, height);
  }

  /** Width / height of the region the rect is relative to. */
  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  public void setRatio(float aspectRatio) {
    setAspectRatio(aspectRatio);
  }

  public void setBorderWidth(float aspectRatio) {
    setAspectRatio(aspectRatio);
  }
}
