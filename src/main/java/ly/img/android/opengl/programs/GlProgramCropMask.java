package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * The circular crop mask: outside the circle of u_radius around u_center the image is covered by
 * u_maskColor, by u_amount; the edge is one pixel soft. Center and radius are given in image
 * coordinates and mapped through the region set by setVertexRegion (#RELATIVE); u_textureSize
 * keeps the circle round on a target that is not square.
 */
public class GlProgramCropMask extends GlProgram {

  public GlProgramCropMask() {
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision highp float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "uniform vec4 u_maskColor;\n" +
          "uniform vec2 u_textureSize;\n" +
          "uniform #RELATIVE vec2 u_center;\n" +
          "uniform #RELATIVE float u_radius;\n" +
          "uniform float u_amount;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "    vec2 delta = (v_texCoord - u_center) * vec2(1.0, u_textureSize.y / max(u_textureSize.x, 1.0));\n" +
          "    float edge = 0.5 / max(u_textureSize.x, 1.0);\n" +
          "    float outside = smoothstep(u_radius - edge, u_radius + edge, length(delta)) * u_amount;\n" +
          "    vec4 mask = vec4(u_maskColor.rgb * u_maskColor.a, u_maskColor.a);\n" +
          "    gl_FragColor = mix(color, mask + color * (1.0 - mask.a), outside);\n" +
          "}"
      )
    );
  }

  public void setUniformImage(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  /** An ARGB color. */
  public void setUniformMaskColor(int color) {
    setColor("u_maskColor", color);
  }

  public void setUniformTextureSize(float width, float height) {
    GLES20.glUniform2f(getUniform("u_textureSize"), width, height);
  }

  public void setUniformCenter(float x, float y) {
    GLES20.glUniform2fv(getUniform("u_center"), 1, mapRelative(x, y), 0);
  }

  public void setUniformRadius(float radius) {
    GLES20.glUniform1f(getUniform("u_radius"), scaleRelative(radius));
  }

  public void setUniformAmount(float amount) {
    GLES20.glUniform1f(getUniform("u_amount"), amount);
  }
}
