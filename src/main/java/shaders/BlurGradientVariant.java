/*
 * Final concrete subclass of BaseGradientProgram that adds no members.
 */
package shaders;

public final class BlurGradientVariant extends BaseGradientProgram {
}
