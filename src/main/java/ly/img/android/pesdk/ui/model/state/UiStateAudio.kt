package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The UiStateAudio holds the selected category.
 * This class can be used as well to get the current selected AudioTrack.
 */
class UiStateAudio : ImglyState() {

    /**
     * @return the selected audio track asset in the AudiosPanel.
     */
    var audioTrack: AudioTrackAsset? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * The current selected category id.
     * Setting it dispatches the event "UiStateAudio.SELECTED_CATEGORY_CHANGED".
     */
    var selectedCategory: Int = 0
        set(value: Int) {
            field = value
            // Dispatched on every assignment, including when the same category is set again.
            dispatchEvent("UiStateAudio.SELECTED_CATEGORY_CHANGED")
        }
}
