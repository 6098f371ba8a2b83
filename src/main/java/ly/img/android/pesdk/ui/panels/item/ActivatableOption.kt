package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import optionresources.OptionLayouts

/**
 * This is special kind of [ToggleOption] which keeps a flag on if it's activated or not.
 */
open class ActivatableOption : ToggleOption {
    /**
     * Indicates if the [ActivatableOption] is enabled
     */
    /**
     * Set the state of this [ActivatableOption].
     * This lags are not managed by anything all you need to do it yourself.
     *
     * @param activated the state of the [ActivatableOption]
     */
    /**
     * Get if the [ActivatableOption] is enabled
     *
     * @return the if the [ActivatableOption] is enabled
     */
    var activated = false

    /**
     * Creates a new [ActivatableOption]
     *
     * @param id          the id of this [OptionItem]
     * @param titleId     the title/label id for this [ActivatableOption]
     * @param drawableId  the icon for this [ActivatableOption]
     * @param activated   the state of this [ActivatableOption]
     * @param layoutResId the layout id for this [ActivatableOption]
     */
    constructor(
        id: Int,
        titleId: Int,
        @DrawableRes drawableId: Int,
        activated: Boolean = false,
        @LayoutRes layoutResId: Int = OptionLayouts.activatableOption
    ) : super(
        id,
        titleId,
        ImageSource.create(drawableId),
        true,
        layoutResId
    ) {
        // Nothing else updates this flag. Callers must set activated themselves and rebind the
        // view to show the change.
        this.activated = activated
    }

    /**
     * This constructor is a special android [Parcelable] constructor
     *
     * @param source source to read from
     */
    protected constructor(source: Parcel) : super(source) {
        // The read order must match writeToParcel: base fields first, then the flag. Only the
        // value 1 means activated; any other int reads as false.
        activated = source.readInt() == 1
    }

    /**
     * @inheritDoc
     */
    override fun onBind(view: View) {
        super.onBind(view)
        // The flag is mirrored to View.isActivated, which state-list drawables using
        // state_activated respond to.
        view.isActivated = activated
    }

    /**
     * @inheritDoc
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The flag is stored as an int, 1 or 0, after the base fields, matching the Parcel
        // constructor.
        dest.writeInt(if (activated) 1 else 0)
    }

    companion object {
        /**
         * @inheritDoc
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivatableOption?> {
            /**
             * @inheritDoc
             */
            override fun createFromParcel(source: Parcel): ActivatableOption? { // Recreate this item out of the Parcel
                return ActivatableOption(source)
            }

            /**
             * @inheritDoc
             */
            override fun newArray(size: Int): Array<ActivatableOption?> { // Create a array of this items that are empty
                return arrayOfNulls(size)
            }
        }
    }
}
