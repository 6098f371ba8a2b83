package shaders;

/**
 * Concrete final form of BaseTextureProgram, adding nothing.
 */
public final class TextureProgramVariant extends BaseTextureProgram {
}
