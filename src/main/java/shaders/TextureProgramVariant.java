package shaders;

import ly.img.android.opengl.programs.GlProgramShapeDraw;

/**
 * Concrete final form of GlProgramShapeDraw, adding nothing.
 */
public final class TextureProgramVariant extends GlProgramShapeDraw {
}
