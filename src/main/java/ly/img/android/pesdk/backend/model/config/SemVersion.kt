/*
 * Holds a three-part version number that is set only through the constructor, and orders versions
 * part by part. compareTo, equals and hashCode all use major, minor and patch.
 */
package ly.img.android.pesdk.backend.model.config

/**
 * @suppress
 */
open class SemVersion : Comparable<SemVersion> {
    var major = 0
        private set
    var minor = 0
        private set
    var patch = 0
        private set

    constructor(major: Int, minor: Int, patch: Int) {
        this.major = major
        this.minor = minor
        this.patch = patch
    }

    /**
     * Compares the numbers from major to patch and stops at the first difference, so 1.2.0 against
     * 1.10.0 gives -1 because 2 < 10 in the minor part.
     */
    open fun compareVersion(other: SemVersion): Int =
        when {
            this.major < other.major -> -1
            this.major > other.major -> 1
            this.minor < other.minor -> -1
            this.minor > other.minor -> 1
            this.patch < other.patch -> -1
            this.patch > other.patch -> 1
            else -> 0
        }

    override fun compareTo(other: SemVersion): Int {
        return compareVersion(other)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SemVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }


    companion object {
        /**
         * Matches a run of digits, optionally followed by dot-separated minor and patch digits
         * whose groups may be empty.
         */
        private val VERSION_PATTERN = "([0-9]+)[.]?([0-9]*)[.]?([0-9]*)".toRegex()
    }
}
