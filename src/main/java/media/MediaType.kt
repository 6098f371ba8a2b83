package media

/**
 * Each code equals the constant's ordinal, from NONE 0 to DOCUMENT 6.
 */
enum class MediaType(private val code: Int) {
    NONE(0),
    IMAGE(1),
    AUDIO(2),
    VIDEO(3),
    PLAYLIST(4),
    SUBTITLE(5),
    DOCUMENT(6);

    companion object
}
