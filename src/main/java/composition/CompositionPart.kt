package composition

/** A part of the video composition, as the composition's list shows it. */
typealias CompositionPart = media.AudioClip
