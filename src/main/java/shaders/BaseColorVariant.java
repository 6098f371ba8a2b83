package shaders;

/**
 * Concrete final form of BackgroundColorProgram, adding nothing.
 */
public final class BaseColorVariant extends BackgroundColorProgram {
}
