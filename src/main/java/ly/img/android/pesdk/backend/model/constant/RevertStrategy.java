package ly.img.android.pesdk.backend.model.constant;

/**
 * Tells how the revert logic restores a settings field; each constant names the kind of value the
 * field holds.
 */
public enum RevertStrategy
{
    /**
     * Pointing to a field that will not be reverted
     */
    NONE,

    /**
     * Pointing to a primitive, a String, a enum or object clone implementation (Like Rect, DisplayMetrics)
     */
    PRIMITIVE,

    /**
     * Pointing to a list of settings that needs to be reverted
     */
    SETTINGS_LIST_REVERT,

    /**
     * Pointing to a object that is reverted by a clone
     */
    CLONE_REVERT,

    /**
     * Pointing to a object that implements a revertible interface
     */
    REVERTIBLE_INTERFACE
}
