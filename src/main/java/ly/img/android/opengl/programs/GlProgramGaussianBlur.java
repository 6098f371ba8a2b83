package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.RectTextureSource;

/**
 * Blurs the whole image by u_blurRadius.
 * It samples the virtual mip map of the input along u_delta (one pass per direction), at the level
 * that fits the radius, like the tilt shift programs in shaders/.
 */
public class GlProgramGaussianBlur extends GlProgram {

  public GlProgramGaussianBlur() {
    this("", "    float radius = u_blurRadius;\n");
  }

  /**
   * A blur whose radius varies over the image: {@code radius} holds the shader lines that set
   * {@code float radius}, {@code uniforms} declares the uniforms they read besides u_blurRadius.
   */
  protected GlProgramGaussianBlur(String uniforms, String radius) {
    super(
      new GlVertexShader(
        "attribute highp vec4 a_position;\n" +
          "attribute highp vec4 a_texCoord;\n" +
          "uniform highp vec4 offset;\n" +
          "varying mediump vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_Position = a_position;\n" +
          "    v_texCoord = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n" +
          "}"
      ),
      new GlFragmentShader(
        "precision highp float;\n" +
          "\n" +
          "virtualMipMap2D#u_image#" +
          "uniform #ABSOLUTE float u_blurRadius;\n" +
          uniforms +
          "uniform vec2 u_delta;\n" +
          "uniform vec2 u_texSize;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "const float blurSteps = 5.0;\n" +
          "\n" +
          "void main() {\n" +
          radius +
          "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
          "    vec4 color = vec4(0.0);\n" +
          "    float total = 0.0;\n" +
          "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
          "        float percent = t / blurSteps;\n" +
          "        float weight = 1.0 - abs(percent);\n" +
          "        color += textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod) * weight;\n" +
          "        total += weight;\n" +
          "    }\n" +
          "    gl_FragColor = clamp(color / max(total, 0.000001), 0.0, 1.0);\n" +
          "}"
      )
    );
  }

  /** Margins of the texture (left, top, right, bottom) that the view port leaves out. */
  public void setOffset(float left, float top, float right, float bottom) {
    GLES20.glUniform4f(getUniform("offset"), left, top, right, bottom);
  }

  /** In image pixels. */
  public void setBlurRadius(float radius) {
    GLES20.glUniform1f(getUniform("u_blurRadius"), scaleAbsolute(radius));
  }

  /** The direction of this pass, e.g. (1, 0) then (0, 1). */
  public void setDelta(float x, float y) {
    GLES20.glUniform2f(getUniform("u_delta"), x, y);
  }

  public void setTexSize(float width, float height) {
    GLES20.glUniform2f(getUniform("u_texSize"), width, height);
  }

  public void setInputTexture(RectTextureSource texture) {
    texture.bindVirtualTexture(getUniform("texu_image"), GLES20.GL_TEXTURE0);
    texture.prepareLodRects();
    GLES20.glUniform4iv(getUniform("lodRectu_image"), texture.getLodRectCount(), texture.getLodRects(), 0);
  }
}
