/*
 * Keeps the 3.5.0 line building of the blocks-light design: createLines makes one block per word
 * line, in order, and the design reports 3.5.0 as its legacy version.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.WordList

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight

open class TextDesignBlocksLight_V3_5_0 : TextDesignBlocksLight {

  companion object {

    /** Parcelable Creator */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignBlocksLight_V3_5_0> = object :
      Parcelable.Creator<TextDesignBlocksLight_V3_5_0> {

      override fun createFromParcel(source: Parcel): TextDesignBlocksLight_V3_5_0 {
        return TextDesignBlocksLight_V3_5_0(source)
      }

      override fun newArray(size: Int): Array<TextDesignBlocksLight_V3_5_0?> {
        return arrayOfNulls(size)
      }
    }

  }

  constructor() : super()

  constructor(parcel: Parcel) : super(parcel)

  override fun createLines(lines: ArrayList<WordList>, width: Float): MutableList<TextBlock> {
    // Each line index i goes to createLine with the font from getFontForLine(i, words) and no
    // other attributes; three word lines give exactly three blocks.
    return MutableList(lines.size) { index ->
      createLine(
          words = lines[index],
          lineIndex = index,
          attributes = TextAttributes(getFontForLine(index, lines[index])),
          width = width
      ).apply {
        // Every block is prepared before the list is returned.
        prepare()
      }
    }
  }


  override fun getLegacyVersion(): SemVersion = SemVersion(3, 5, 0)
}
