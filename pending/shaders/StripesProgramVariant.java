package shaders;

/**
 * Concrete final form of BaseStripesProgram, adding nothing.
 */
public final class StripesProgramVariant extends BaseStripesProgram {
}
