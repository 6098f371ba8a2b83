package shaders;

/**
 * Concrete final form of BaseColorProgram, adding nothing.
 */
public final class BaseColorVariant extends BaseColorProgram {
}
