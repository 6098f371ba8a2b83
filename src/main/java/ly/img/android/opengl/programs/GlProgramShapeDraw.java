/*
 * Holds a pass-through program that copies a texture onto a shape's quad or onto the whole view
 * port. The draw method makes the program current and binds the texture. It then draws the current
 * shape if that shape is bound to this program, and otherwise blits the view port.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a texture onto the quad of a shape, as it is.
 */
public class GlProgramShapeDraw extends GlProgram {

  public GlProgramShapeDraw() {
    super(
      new GlVertexShader(
        "attribute vec4 a_position;\n" +
          "attribute vec4 a_texCoord;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_Position = a_position;\n" +
          "    v_texCoord = a_texCoord.xy;\n" +
          "}"
      ),
      new GlFragmentShader(
        "precision mediump float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_FragColor = texture2D(u_image, v_texCoord);\n" +
          "}"
      )
    );
  }

  public void setTexture(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  /**
   * This method and the two after it are aliases for setTexture, and each binds the texture on
   * unit 0.
   */
  public void useTexture(GlTexture texture) {
    setTexture(texture);
  }

  public void setUniformImage(GlTexture texture) {
    setTexture(texture);
  }

  public void setImageTexture(GlTexture texture) {
    setTexture(texture);
  }

  /** Draws {@code texture} on the shape bound to this program, or over the view port when none is. */
  public void draw(GlTexture texture) {
    // The program must be current before the texture is bound.
    useProgram();
    setTexture(texture);
    GlShape shape = GlShape.getCurrent();
    // With no current shape, or with a shape bound to a different program, the blit path is taken
    // instead.
    if (shape != null && shape.isBoundTo(this)) {
      shape.draw();
    } else {
      blitToViewPort();
    }
  }
}
