package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * A color lookup table filter. The LUT image (u_textureSize pixels square) holds the cube as tiles
 * of u_cubeSize x u_cubeSize pixels, u_columnCount per row: tile i is blue level i, in a tile x is
 * red and y is green. Two tiles are mixed for blues in between; u_intensity mixes with the original.
 */
public class GlProgram3DLut extends GlProgram {

  public GlProgram3DLut() {
    super(
      new GlVertexShader(),
      new GlFragmentShader(
        "precision highp float;\n" +
          "\n" +
          "uniform #INPUT_TYPE u_image;\n" +
          "uniform sampler2D u_lutTexture;\n" +
          "uniform float u_cubeSize;\n" +
          "uniform float u_columnCount;\n" +
          "uniform float u_textureSize;\n" +
          "uniform float u_intensity;\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "const float EPSILON = 0.000001;\n" +
          "\n" +
          "vec2 tileCoord(float tile, vec2 redGreen) {\n" +
          "    vec2 cell = vec2(mod(tile, u_columnCount), floor(tile / u_columnCount));\n" +
          "    return (cell * u_cubeSize + 0.5 + redGreen * (u_cubeSize - 1.0)) / u_textureSize;\n" +
          "}\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = texture2D(u_image, v_texCoord);\n" +
          "    color.rgb = clamp(color.rgb / max(color.a, EPSILON), 0.0, 1.0); // unpremultiply\n" +
          "\n" +
          "    float blue = color.b * (u_cubeSize - 1.0);\n" +
          "    float lowerTile = floor(blue);\n" +
          "    float upperTile = min(lowerTile + 1.0, u_cubeSize - 1.0);\n" +
          "    vec3 lower = texture2D(u_lutTexture, tileCoord(lowerTile, color.rg)).rgb;\n" +
          "    vec3 upper = texture2D(u_lutTexture, tileCoord(upperTile, color.rg)).rgb;\n" +
          "    vec3 filtered = mix(lower, upper, blue - lowerTile);\n" +
          "\n" +
          "    color.rgb = mix(color.rgb, filtered, u_intensity) * color.a; // premultiply\n" +
          "    gl_FragColor = color;\n" +
          "}"
      )
    );
  }

  public void setImageTexture(GlTexture texture) {
    setInputTexture("u_image", texture, GLES20.GL_TEXTURE0);
  }

  public void setLutTexture(GlTexture texture) {
    texture.bindTexture(getUniform("u_lutTexture"), GLES20.GL_TEXTURE1);
  }

  public void setCubeSize(int cubeSize) {
    GLES20.glUniform1f(getUniform("u_cubeSize"), cubeSize);
  }

  public void setColumnCount(int columnCount) {
    GLES20.glUniform1f(getUniform("u_columnCount"), columnCount);
  }

  public void setTextureSize(int textureSize) {
    GLES20.glUniform1f(getUniform("u_textureSize"), textureSize);
  }

  /** 0 keeps the image, 1 applies the table fully. */
  public void setIntensity(float intensity) {
    GLES20.glUniform1f(getUniform("u_intensity"), intensity);
  }
}
