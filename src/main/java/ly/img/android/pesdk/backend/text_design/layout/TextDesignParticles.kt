/*
 * Draws each line as a plain text block and adds twelve randomly placed dots in the accent colour
 * on top of it. Positions and sizes are drawn once per line when createLine runs and are reused on
 * every redraw. The random source is registered with observers like the other designs' sources.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.text.base.SimpleTextBlock
import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.WordList
import random.RandomSource
import random.ValueFactory

/** Lines with small dots (particles) scattered over them at random. */
open class TextDesignParticles : TextDesign {

  /**
   * Gives the particle positions and radii. It is read only in createLine, so a line's dots stay
   * fixed after the line is created.
   */
  private val particleSource = ValueFactory.register(RandomSource(), observers)

  constructor() : this(ID, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    setLineSpacing(0.03f)
  }

  override fun createLine(words: WordList, lineIndex: Int, width: Float, attributes: TextAttributes): TextBlock {
    // Particle centres as fractions of the line's width and height, and radii as fractions of the width.
    val particles = List(PARTICLES_PER_LINE) {
      // nextInt(1000) / 1000f gives a fraction from 0 to 0.999, and the radius is (2 + 0..5) /
      // 1000, so 0.002 to 0.007 of the width. For a 500 px wide line the radius is 1 to 3.5 px.
      floatArrayOf(particleSource.nextInt(1000) / 1000f, particleSource.nextInt(1000) / 1000f, (2 + particleSource.nextInt(6)) / 1000f)
    }
    return object : SimpleTextBlock(words, width, attributes) {
      override fun onDrawForeground(canvas: Canvas) {
        // A new Paint is created on every foreground draw, taking the accent colour from the
        // line's attributes.
        val paint = Paint().apply {
          isAntiAlias = true
          color = attributes.accentColor
        }
        for ((x, y, radius) in particles) {
          // The fractions are scaled by the block's current size at draw time, so the dots follow
          // the block when its size changes.
          canvas.drawCircle(x * size.width, y * size.height, radius * size.width, paint)
        }
      }
    }
  }

  companion object {
    const val ID = "imgly_text_design_particles"

    private const val PARTICLES_PER_LINE = 12

    private val DEFAULT_FONTS = listOf("imgly_font_outfit_bold", "imgly_font_rasa_regular")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignParticles> = object : Parcelable.Creator<TextDesignParticles> {
      override fun createFromParcel(source: Parcel) = TextDesignParticles(source)
      override fun newArray(size: Int): Array<TextDesignParticles?> = arrayOfNulls(size)
    }
  }
}
