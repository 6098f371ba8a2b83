/*
 * Final concrete subclass of DitheredVignetteProgram that adds no members.
 */
package shaders;

public final class DitheredVignetteVariant extends DitheredVignetteProgram {
}
