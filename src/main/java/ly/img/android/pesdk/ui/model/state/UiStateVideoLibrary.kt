/*
 * Holds the selected video library category index, -1 before any choice, and sends a change event
 * on every assignment.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiStateVideoLibrary : ImglyState() {

    /**
     * Index of the currently selected category
     */
    var selectedCategoryIndex = -1
        set(value) {
            field = value
            notifyChanged("UiStateVideoLibrary.SELECTED_CATEGORY_CHANGED")
        }


}
