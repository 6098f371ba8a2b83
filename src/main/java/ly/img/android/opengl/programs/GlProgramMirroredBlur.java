package ly.img.android.opengl.programs;

import shaders.LinearBlurGradientProgram;

/** The mirrored tilt shift: sharp in a band around the line through start and end, blurred on both sides. */
public class GlProgramMirroredBlur extends LinearBlurGradientProgram {
}
