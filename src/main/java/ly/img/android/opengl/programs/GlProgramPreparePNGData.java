package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Prepares pixels for a Bitmap: unpremultiplies and writes the channels as B, G, R, A, so that the
 * bytes read back as little endian ints are ARGB colors.
 */
public class GlProgramPreparePNGData extends GlProgram {

  public GlProgramPreparePNGData() {
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "    color.rgb = clamp(color.rgb / max(color.a, 0.000001), 0.0, 1.0); // unpremultiply\n" +
          "    gl_FragColor = color.bgra;\n" +
          "}"
      )
    );
  }

  public void setInputTexture(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }
}
