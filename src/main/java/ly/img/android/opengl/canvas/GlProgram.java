package ly.img.android.opengl.canvas;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

import ly.img.android.opengl.textures.GlTexture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A GL program made of a vertex and a fragment shader. Before compiling, three markers in the
 * sources are expanded:
 * <ul>
 * <li>{@code #INPUT_TYPE}: the sampler type of the input texture, {@code sampler2D} or
 * {@code samplerExternalOES} (with the extension it needs), chosen by {@link #useProgram(int)};</li>
 * <li>{@code virtualMipMap2D#name#}: declares the levels of a virtual mip map (uniforms
 * {@code texname[8]} and {@code lodRectname[8]}) and {@code textureVirtualMipMap2D(name, coord, lod)};</li>
 * <li>{@code uniform #ABSOLUTE} / {@code uniform #RELATIVE}: plain uniforms whose values the setters
 * pass through {@link #scaleAbsolute(float)}, {@link #scaleRelative(float)} or
 * {@link #mapRelative(float, float)}, which use the region given to {@link #setVertexRegion}.</li>
 * </ul>
 * One GL program is built per input type, on first use; uniform locations are looked up by name.
 */
public abstract class GlProgram extends GlContextBase {

  /** Levels of a virtual mip map; the callers fill eight lod rects. */
  public static final int VIRTUAL_MIP_MAP_LEVELS = 8;

  private static final String TAG = "GlProgram";
  private static final Pattern VIRTUAL_MIP_MAP = Pattern.compile("virtualMipMap2D#(\\w+)#");
  private static final Pattern VIRTUAL_MIP_MAP_CALL = Pattern.compile("textureVirtualMipMap2D\\(\\s*(\\w+)\\s*,\\s*");

  private final GlVertexShader vertexShader;
  private final GlFragmentShader fragmentShader;

  private final HashMap<Integer, Integer> programs = new HashMap<>();
  private final HashMap<String, Integer> locations = new HashMap<>();
  private int textureType = GLES20.GL_TEXTURE_2D;
  private int handle = 0;
  private boolean drawnSinceBegin = false;

  private final RectF region = new RectF(0, 0, 1, 1);
  private final RectF imageRect = new RectF(0, 0, 1, 1);
  private int targetWidth = 1;

  protected GlProgram(GlVertexShader vertexShader, GlFragmentShader fragmentShader) {
    this.vertexShader = vertexShader;
    this.fragmentShader = fragmentShader;
  }

  /** Called whenever the cached uniform locations became invalid (other program variant, new context). */
  public void onHandlesInvalid() {
  }

  /** The GLSL of {@code source} with its markers expanded for the given input texture type. */
  public static String expandMarkers(String source, int textureType) {
    boolean external = textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    String result = source
      .replace("uniform #ABSOLUTE ", "uniform ")
      .replace("uniform #RELATIVE ", "uniform ")
      .replace("#INPUT_TYPE", external ? "samplerExternalOES" : "sampler2D");

    Matcher mipMap = VIRTUAL_MIP_MAP.matcher(result);
    StringBuffer declared = new StringBuffer();
    while (mipMap.find()) {
      mipMap.appendReplacement(declared, Matcher.quoteReplacement(virtualMipMapDeclaration(mipMap.group(1))));
    }
    mipMap.appendTail(declared);
    result = VIRTUAL_MIP_MAP_CALL.matcher(declared.toString()).replaceAll("textureVirtualMipMap2D_$1(");

    if (external) {
      result = "#extension GL_OES_EGL_image_external : require\n" + result;
    }
    return result;
  }

  /**
   * Level i of a virtual mip map is its own texture; lodRect i holds (width, height, border, both
   * borders) in pixels: the level is width x height pixels and shows the area inside a border of
   * that many pixels on each side. Lods between two levels are mixed.
   */
  private static String virtualMipMapDeclaration(String name) {
    int n = VIRTUAL_MIP_MAP_LEVELS;
    return "uniform sampler2D tex" + name + "[" + n + "];\n" +
      "uniform ivec4 lodRect" + name + "[" + n + "];\n" +
      "vec4 textureVirtualMipMap2D_" + name + "(vec2 coord, float lod) {\n" +
      "    float level = clamp(lod, 0.0, " + (n - 1) + ".0);\n" +
      "    float lower = floor(level);\n" +
      "    float upper = min(lower + 1.0, " + (n - 1) + ".0);\n" +
      "    vec4 lowerColor = vec4(0.0);\n" +
      "    vec4 upperColor = vec4(0.0);\n" +
      "    for (int i = 0; i < " + n + "; i++) {\n" +
      "        vec4 rect = vec4(lodRect" + name + "[i]);\n" +
      "        vec2 levelCoord = (coord * (rect.xy - 2.0 * rect.z) + rect.z) / max(rect.xy, vec2(1.0));\n" +
      "        if (float(i) == lower) lowerColor = texture2D(tex" + name + "[i], levelCoord);\n" +
      "        if (float(i) == upper) upperColor = texture2D(tex" + name + "[i], levelCoord);\n" +
      "    }\n" +
      "    return mix(lowerColor, upperColor, level - lower);\n" +
      "}\n";
  }

  private static int compile(int type, String source) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, source);
    GLES20.glCompileShader(shader);
    int[] status = new int[1];
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
    if (status[0] == 0) {
      Log.e(TAG, "Shader does not compile: " + GLES20.glGetShaderInfoLog(shader) + "\n" + source);
      GLES20.glDeleteShader(shader);
      return 0;
    }
    return shader;
  }

  private int build(int type) {
    int vertex = compile(GLES20.GL_VERTEX_SHADER, expandMarkers(vertexShader.getSource(), type));
    int fragment = compile(GLES20.GL_FRAGMENT_SHADER, expandMarkers(fragmentShader.getSource(), type));
    if (vertex == 0 || fragment == 0) {
      if (vertex != 0) GLES20.glDeleteShader(vertex);
      if (fragment != 0) GLES20.glDeleteShader(fragment);
      return 0;
    }
    int program = GLES20.glCreateProgram();
    GLES20.glAttachShader(program, vertex);
    GLES20.glAttachShader(program, fragment);
    GLES20.glLinkProgram(program);
    GLES20.glDeleteShader(vertex);
    GLES20.glDeleteShader(fragment);
    int[] status = new int[1];
    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
    if (status[0] == 0) {
      Log.e(TAG, "Program does not link: " + GLES20.glGetProgramInfoLog(program));
      GLES20.glDeleteProgram(program);
      return 0;
    }
    return program;
  }

  /** The GL program for the current input type, built on first use. */
  public int getHandle() {
    Integer program = programs.get(textureType);
    if (program == null || program == 0) {
      program = build(textureType);
      programs.put(textureType, program);
    }
    if (program != handle) {
      handle = program;
      locations.clear();
      onHandlesInvalid();
    }
    return handle;
  }

  /** Selects the program variant for textures of {@code textureType} (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES). */
  public void setTextureSourceType(int textureType) {
    this.textureType = textureType;
  }

  public void useExternalTexture(boolean external) {
    setTextureSourceType(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D);
  }

  public void useProgram(int textureType) {
    setTextureSourceType(textureType);
    useProgram();
  }

  public void useProgram() {
    GLES20.glUseProgram(getHandle());
  }

  /** Uses the program; {@link #end()} draws the full view port if nothing was drawn meanwhile. */
  public void begin() {
    drawnSinceBegin = false;
    useProgram();
  }

  public void end() {
    if (!drawnSinceBegin) blitToViewPort();
    GLES20.glUseProgram(0);
  }

  /**
   * Binds {@code texture} to the sampler uniform {@code uniform} on texture unit {@code unit}
   * (GL_TEXTURE0 + n), switching to the program variant for the texture's type first.
   */
  public void setInputTexture(String uniform, GlTexture texture, int unit) {
    if (texture.getTextureType() != textureType) {
      useProgram(texture.getTextureType());
      GlShape current = GlShape.getCurrent();
      if (current != null) current.rebindFor(this);
    }
    texture.bindTexture(getUniform(uniform), unit);
  }

  /** Location of the uniform {@code name} in the current program, -1 if it has none. */
  public int getUniform(String name) {
    Integer location = locations.get(name);
    if (location == null) {
      location = GLES20.glGetUniformLocation(getHandle(), name);
      locations.put(name, location);
    }
    return location;
  }

  /** Sets the mat4 {@code matrixUniform} and vec4 {@code offsetUniform} from a 4x5 color matrix (offsets in 0..255). */
  public void setColorMatrix(String matrixUniform, String offsetUniform, android.graphics.ColorMatrix colorMatrix) {
    float[] m = colorMatrix.getArray();
    // Row-major 4x5 to a column-major mat4 used as color * matrix, i.e. rows become columns.
    float[] matrix = new float[]{
      m[0], m[1], m[2], m[3],
      m[5], m[6], m[7], m[8],
      m[10], m[11], m[12], m[13],
      m[15], m[16], m[17], m[18]
    };
    GLES20.glUniformMatrix4fv(getUniform(matrixUniform), 1, false, matrix, 0);
    GLES20.glUniform4f(getUniform(offsetUniform), m[4] / 255f, m[9] / 255f, m[14] / 255f, m[19] / 255f);
  }

  /** Sets the vec4 {@code uniform} to an ARGB color int as r, g, b, a in 0..1. */
  public void setColor(String uniform, int color) {
    GLES20.glUniform4f(getUniform(uniform),
      android.graphics.Color.red(color) / 255f, android.graphics.Color.green(color) / 255f,
      android.graphics.Color.blue(color) / 255f, android.graphics.Color.alpha(color) / 255f);
  }

  /** Location of the attribute {@code name} in the current program, -1 if it has none. */
  public int getAttribute(String name) {
    String key = "attribute " + name;
    Integer location = locations.get(key);
    if (location == null) {
      location = GLES20.glGetAttribLocation(getHandle(), name);
      locations.put(key, location);
    }
    return location;
  }

  /**
   * The part of the image that the target shows ({@code region}, in image coordinates), the whole
   * image ({@code imageRect}) and the size of the target in pixels. The background coordinates of a
   * full view port draw are the image rect's, so 0..1 lies on the image.
   */
  public void setVertexRegion(RectF region, RectF imageRect, int width, int height) {
    this.region.set(region);
    this.imageRect.set(imageRect);
    this.targetWidth = Math.max(width, 1);
  }

  /** A length in image pixels as target pixels (for {@code #ABSOLUTE} uniforms). */
  public float scaleAbsolute(float value) {
    return value * targetWidth / Math.max(region.width(), 1e-6f);
  }

  /** A length in image pixels as a texture coordinate length (for {@code #RELATIVE} uniforms). */
  public float scaleRelative(float value) {
    return value / Math.max(region.width(), 1e-6f);
  }

  /** A point in image coordinates as texture coordinates of the region (for {@code #RELATIVE} uniforms). */
  public float[] mapRelative(float x, float y) {
    return new float[]{
      (x - region.left) / Math.max(region.width(), 1e-6f),
      (y - region.top) / Math.max(region.height(), 1e-6f)
    };
  }

  /** Draws the quad that fills the view port with this program. */
  public void blitToViewPort() {
    useProgram();
    float[] background = new float[]{
      (region.left - imageRect.left) / Math.max(imageRect.width(), 1e-6f),
      (region.top - imageRect.top) / Math.max(imageRect.height(), 1e-6f),
      (region.right - imageRect.left) / Math.max(imageRect.width(), 1e-6f),
      (region.bottom - imageRect.top) / Math.max(imageRect.height(), 1e-6f)
    };
    GlShape.drawViewPort(this, background);
    drawnSinceBegin = true;
  }

  /** Marks that a shape drew with this program since {@link #begin()}. */
  void markDrawn() {
    drawnSinceBegin = true;
  }

  @Override
  public void onRebound() {
    programs.clear();
    locations.clear();
    handle = 0;
    onHandlesInvalid();
  }

  @Override
  public void onRelease() {
    for (int program : programs.values()) {
      if (program != 0) GLES20.glDeleteProgram(program);
    }
    onRebound();
  }
}
