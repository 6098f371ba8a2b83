/*
 * Blurs an image along u_delta with a strength that grows with distance from the line through
 * u_startPosition and u_endPosition, leaving a sharp band around that line. Each fragment averages
 * 11 triangle-weighted taps, spaced up to the local radius in pixels, from a virtual mip level
 * picked from that radius. Setters cache uniform locations on first use and onHandlesInvalid
 * clears them. The Scaled and (x, y) overloads first convert through the inherited scaleAbsolute,
 * scaleRelative and mapRelative.
 */
package shaders;

import android.opengl.GLES20;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.RectTextureSource;

public abstract class LinearBlurGradientProgram extends GlProgram {

  private int
    blurRadiusLocation = -1,
    gradientSizeLocation = -1,
    sizeLocation = -1,
    endPositionLocation = -1,
    startPositionLocation = -1,
    offsetLocation = -1,
    deltaLocation = -1,
    texSizeLocation = -1,
    reservedLocation = -1,
    lodRectLocation = -1,
    textureLocation = -1;

  /**
   * The fragment stage takes d, the perpendicular distance from the line, and sets radius to
   * u_blurRadius times smoothstep((d - u_size) / u_gradientSize), so radius is 0 within u_size and
   * full beyond u_size + u_gradientSize. The weights 1 - |t|/5 for t = -5..5 sum to 5, with both
   * end taps counting zero. lod is log2(radius / 5), so radius 20 reads level 2 and any radius up
   * to 5 reads level 0.
   */
  public LinearBlurGradientProgram() {
    super(
      new GlVertexShader(
        "attribute highp vec4 a_position;\n" +
          "attribute highp vec4 a_texCoord;\n" +
          "uniform highp vec4 offset;\n" +
          "varying mediump vec2 v_texCoord;\n" +
          "\n" +
          "void main() {\n" +
          "    gl_Position = a_position;\n" +
          "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n" +
          "    v_texCoord = offsetCords.xy;\n" +
          "}"
      ),
      new GlFragmentShader(
        "precision highp float;\n" +
          "\n" +
          "virtualMipMap2D#u_image#" +
          "// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
          "uniform #ABSOLUTE float u_blurRadius;\n" +
          "uniform #RELATIVE float u_gradientSize;\n" +
          "uniform #RELATIVE float u_size;\n" +
          "\n" +
          "uniform #RELATIVE vec2 u_startPosition;\n" +
          "uniform #RELATIVE vec2 u_endPosition;\n" +
          "uniform vec2 u_delta;\n" +
          "uniform vec2 u_texSize;\n" +
          "\n" +
          "varying vec2 v_texCoord;\n" +
          "\n" +
          "const float blurSteps = 5.0;\n" +
          "const float EPSILON = 0.000001;\n" +
          "\n" +
          "void main() {\n" +
          "    vec4 color = vec4(0.0);\n" +
          "    float total = 0.0;\n" +
          "    vec2 normal = normalize(vec2(u_startPosition.y - u_endPosition.y, u_endPosition.x - u_startPosition.x));\n" +
          "\n" +
          "    float radius = u_blurRadius * smoothstep(\n" +
          "    0.0,\n" +
          "    1.0,\n" +
          "    (abs(dot(v_texCoord - u_startPosition, normal)) - u_size) / u_gradientSize\n" +
          "    );\n" +
          "\n" +
          "    float percent;\n" +
          "    float weight;\n" +
          "    vec4 samplePix;\n" +
          "\n" +
          "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
          "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
          "        percent = t / blurSteps;\n" +
          "\n" +
          "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
          "\n" +
          "        weight = (1.0 - abs(percent));\n" +
          "        color += samplePix * weight;\n" +
          "        total += weight;\n" +
          "    }\n" +
          "\n" +
          "    color /= max(total, EPSILON);\n" +
          "\n" +
          "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
          "}"
      )
    );
  }


  /**
   * The vertex stage cuts x, y from the low end and z, w from the high end of each axis, then
   * stretches what remains over 0..1; with all four at 0.1, 0.1 maps to 0 and 0.9 to 1. The sums x
   * + z and y + w must stay below 1.
   */
  public void setOffset(float x, float y, float z, float w) {
    if (offsetLocation == -1) offsetLocation = getUniform("offset");
    GLES20.glUniform4f(offsetLocation, x, y, z, w);
  }


  /**
   * Converts through the inherited scaleAbsolute, matching the #ABSOLUTE marker on u_blurRadius.
   */
  public void setBlurRadiusScaled(float radius) {
    setBlurRadius(scaleAbsolute(radius));
  }

  public void setBlurRadius(float radius) {
    if (blurRadiusLocation == -1) blurRadiusLocation = getUniform("u_blurRadius");
    GLES20.glUniform1f(blurRadiusLocation, radius);
  }


  /**
   * Tap direction in pixels per unit of radius; dividing by u_texSize moves it into texture space,
   * so (1, 0) blurs horizontally.
   */
  public void setDelta(float x, float y) {
    if (deltaLocation == -1) deltaLocation = getUniform("u_delta");
    GLES20.glUniform2f(deltaLocation, x, y);
  }


  /**
   * Start and end must differ, because the shader normalizes the vector between them.
   */
  public void setEndPosition(float x, float y) {
    setEndPosition(mapRelative(x, y));
  }

  public void setEndPosition(float[] end) {
    if (endPositionLocation == -1) endPositionLocation = getUniform("u_endPosition");
    GLES20.glUniform2fv(endPositionLocation, 1, end, 0);
  }


  /**
   * The uploaded value must be nonzero, since it divides the distance beyond u_size.
   */
  public void setGradientSizeScaled(float size) {
    setGradientSize(scaleRelative(size));
  }

  public void setGradientSize(float size) {
    if (gradientSizeLocation == -1) gradientSizeLocation = getUniform("u_gradientSize");
    GLES20.glUniform1f(gradientSizeLocation, size);
  }


  /**
   * Binds the source to unit 0 through texu_image and uploads its LOD rectangles to
   * lodRectu_image, getLodRectCount ivec4 entries in all; prepareLodRects is called before the
   * rectangles are read.
   */
  public void setInputTexture(RectTextureSource texture) {
    if (lodRectLocation == -1) lodRectLocation = getUniform("lodRectu_image");
    if (textureLocation == -1) textureLocation = getUniform("texu_image");
    texture.bindVirtualTexture(textureLocation, GLES20.GL_TEXTURE0);
    texture.prepareLodRects();
    int[] lodRects = texture.getLodRects();
    GLES20.glUniform4iv(lodRectLocation, texture.getLodRectCount(), lodRects, 0);
  }


  /**
   * Half-width of the unblurred band, since the shader takes the absolute distance on both sides
   * of the line.
   */
  public void setSizeScaled(float size) {
    setSize(scaleRelative(size));
  }

  public void setSize(float size) {
    if (sizeLocation == -1) sizeLocation = getUniform("u_size");
    GLES20.glUniform1f(sizeLocation, size);
  }


  public void setStartPosition(float x, float y) {
    setStartPosition(mapRelative(x, y));
  }

  public void setStartPosition(float[] start) {
    if (startPositionLocation == -1) startPositionLocation = getUniform("u_startPosition");
    GLES20.glUniform2fv(startPositionLocation, 1, start, 0);
  }


  /**
   * Texture size in pixels, which turns the pixel offsets of the taps into texture coordinates.
   */
  public void setTexSize(float texWidth, float texHeight) {
    if (texSizeLocation == -1) texSizeLocation = getUniform("u_texSize");
    GLES20.glUniform2f(texSizeLocation, texWidth, texHeight);
  }



  @Override
  public void onHandlesInvalid() {
    blurRadiusLocation = -1;
    gradientSizeLocation = -1;
    sizeLocation = -1;
    endPositionLocation = -1;
    startPositionLocation = -1;
    offsetLocation = -1;
    deltaLocation = -1;
    texSizeLocation = -1;
    reservedLocation = -1;
    lodRectLocation = -1;
    textureLocation = -1;
  }
}
