package shaders;

/**
 * Concrete final form of SharpenProgram, adding nothing.
 */
public final class LibraryShaderVariant extends SharpenProgram {
}
