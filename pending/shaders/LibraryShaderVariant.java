package shaders;

/**
 * Concrete final form of BaseShaderProgram, adding nothing.
 */
public final class LibraryShaderVariant extends BaseShaderProgram {
}
