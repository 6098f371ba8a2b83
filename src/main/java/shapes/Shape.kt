package shapes

import android.graphics.Canvas
import app.text.base.TextSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import timing.FrameTime

/** A background that a text design draws behind its lines. */
interface Shape {
  fun draw(canvas: Canvas, size: TextSize, bounds: MultiRect, color: Int, time: FrameTime)
}
