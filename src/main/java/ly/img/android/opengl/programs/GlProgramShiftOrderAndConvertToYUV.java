package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Converts the (premultiplied) image to full range YCbCr as JPEG uses it, on black: each pixel is
 * written as the bytes Y, Cb, Cr, 255.
 */
public class GlProgramShiftOrderAndConvertToYUV extends GlProgram {

  public GlProgramShiftOrderAndConvertToYUV() {
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    vec3 rgb = texture2D(u_image, v_texCoord).rgb;\n" +
          "    float y  = dot(rgb, vec3(0.299, 0.587, 0.114));\n" +
          "    float cb = 0.5 + dot(rgb, vec3(-0.168736, -0.331264, 0.5));\n" +
          "    float cr = 0.5 + dot(rgb, vec3(0.5, -0.418688, -0.081312));\n" +
          "    gl_FragColor = vec4(y, cb, cr, 1.0);\n" +
          "}"
      )
    );
  }

  /** Draws [texture] over the view port. */
  public void draw(GlTexture texture) {
    useProgram();
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
    blitToViewPort();
  }
}
