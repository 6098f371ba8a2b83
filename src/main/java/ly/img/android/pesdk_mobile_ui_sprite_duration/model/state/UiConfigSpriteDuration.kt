/*
 * Holds the menu settings for the sprite duration panel, chiefly the quick option list shown under
 * its trim slider. The list is built once in a settings delegate and exposed read-only through
 * `quickOptionListTrimView`. Its option ids are taken from the panel's companion, so the panel's
 * click handling in `SpriteDurationToolPanel` matches these items. Instances are rebuilt from a
 * parcel through `CREATOR`, which calls the parcel constructor. `isModified` always reports false.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable

import uiresources.Icons
import uiresources.Strings

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel.Companion.OPTION_PLAY_PAUSE
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel.Companion.OPTION_REDO
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel.Companion.OPTION_UNDO

open class UiConfigSpriteDuration : ImglySettings {
  /**
   * Default value for the quick options: `SpaceItem.add` fills this list from three groups. The
   * first group is empty, the second holds the play/pause toggle, and the third holds the undo and
   * redo items, which both start with `false`.
   */
  private val quickOptionListDelegate = ImglySettings.ValueImp(
      DataSourceArrayList<OptionItem>().apply {
        SpaceItem.add(
            list = this,
            groups = listOf(
                listOf(),
                // The play/pause toggle button
                listOf(ToggleOption(OPTION_PLAY_PAUSE, Strings.pesdk_play_button, ImageSource.create(Icons.imgly_icon_play_pause_option))),
                listOf(
                    HistoryOption(OPTION_UNDO, Icons.imgly_icon_undo, false),
                    HistoryOption(OPTION_REDO, Icons.imgly_icon_redo, false)
                )
            )
        )
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf<String>(),
      null,
      null,
      null,
      null,
      null
  )
  /**
   * List of quick options to show on bottom of the panel.
   */
  val quickOptionListTrimView by quickOptionListDelegate

  /**
   * The no-argument constructor passes a null parcel, so a fresh config starts from the delegate
   * defaults.
   */
  constructor(): this(null)
  constructor(parcel: Parcel?) : super(parcel)

  /**
   * Returns false regardless of the current option list.
   */
  override fun isModified() = false

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  companion object {

    /**
     * A creator class to create the config from a parcel
     */
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigSpriteDuration?>
            = object : Parcelable.Creator<UiConfigSpriteDuration?> {

      // Each parcel is read back through the parcel constructor.
      override fun createFromParcel(source: Parcel) = UiConfigSpriteDuration(source)

      override fun newArray(size: Int): Array<UiConfigSpriteDuration?> = arrayOfNulls(size)

    }

  }
}
