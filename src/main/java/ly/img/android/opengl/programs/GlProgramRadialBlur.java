package ly.img.android.opengl.programs;

import shaders.RadialBlurGradientProgram;

/** The radial focus: sharp in a circle around the center, blurred outside. */
public class GlProgramRadialBlur extends RadialBlurGradientProgram {
}
