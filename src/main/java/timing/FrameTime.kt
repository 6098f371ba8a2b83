package timing

/** The time of the frame a text design is drawn for. */
class FrameTime(val time: Long)
