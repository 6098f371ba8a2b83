/*
 * Gives the editor's text string resources short Java names. Each field copies the R.string id
 * whose name is the field name with the pesdk_editor_text_ prefix. The values are fixed when the
 * class loads, and nothing here is computed or looked up.
 */
package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceStrings {
    /**
     * The video and photo variants of the discard message are separate ids, and nothing in this
     * class picks between them.
     */
    public static final int discardChangesVideoMessage = R.string.pesdk_editor_text_discardChangesVideoMessage;
    public static final int discardChangesPhotoMessage = R.string.pesdk_editor_text_discardChangesPhotoMessage;
    /**
     * The four trimTooShort ids belong together as one set: a title, a message and two button
     * labels.
     */
    public static final int trimTooShortTitle = R.string.pesdk_editor_text_trimTooShortTitle;
    public static final int trimTooShortMessage = R.string.pesdk_editor_text_trimTooShortMessage;
    public static final int trimTooShortPositiveButton = R.string.pesdk_editor_text_trimTooShortPositiveButton;
    public static final int trimTooShortNegativeButton = R.string.pesdk_editor_text_trimTooShortNegativeButton;
    /**
     * The storagePermission group adds a fifth id, storagePermissionDeniedToast, beside its title,
     * message and two buttons.
     */
    public static final int storagePermissionTitle = R.string.pesdk_editor_text_storagePermissionTitle;
    public static final int storagePermissionMessage = R.string.pesdk_editor_text_storagePermissionMessage;
    public static final int storagePermissionPositiveButton = R.string.pesdk_editor_text_storagePermissionPositiveButton;
    public static final int storagePermissionNegativeButton = R.string.pesdk_editor_text_storagePermissionNegativeButton;
    public static final int storagePermissionDeniedToast = R.string.pesdk_editor_text_storagePermissionDeniedToast;
    public static final int somethingWentWrongTitle = R.string.pesdk_editor_text_somethingWentWrongTitle;
    public static final int somethingWentWrongMessage = R.string.pesdk_editor_text_somethingWentWrongMessage;
    /**
     * Unlike the other groups, this pair lists the message before the title, and the field order
     * has no effect on the values.
     */
    public static final int videoTooShortMessage = R.string.pesdk_editor_text_videoTooShortMessage;
    public static final int videoTooShortTitle = R.string.pesdk_editor_text_videoTooShortTitle;

    /**
     * The private constructor means the class is only used through its static fields.
     */
    private ResourceStrings() {
    }
}
