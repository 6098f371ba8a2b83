package shaders;

/**
 * Concrete final form of OutsideStripesProgram, adding nothing.
 */
public final class StripesProgramVariant extends OutsideStripesProgram {
}
