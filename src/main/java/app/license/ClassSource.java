package app.license;

import jp.forkiz.app.R;

/** Array resources of class names that the code reads through this name. */
public final class ClassSource {
    /** The export's operations (RoxOperation class names), in render order. */
    public static final int operationStack = R.array.imgly_operator_export_stack;

    private ClassSource() {
    }
}
