/*
 * Base for parcelable assets identified by a string id, with an optional parent id, a temporary
 * flag and a resolver. Subclasses name their config type and may supply a legacy version, which
 * the id getter appends to the stored id. Equality compares only the unversioned id and the
 * runtime class, and hashing uses only the unversioned id. flagAsTemporary sets the resolver and
 * marks the asset as temporary; both values survive parceling.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.AssetResolver

abstract class AbstractAsset : Parcelable {

    var parentId: String? = null
    val idWithoutVersion: String
    val id: String
        get() {
            // For example, idWithoutVersion "brush" with version 1.2.3 gives "brush-v1_2_3"; a
            // null version returns the stored id unchanged.
            val version = getLegacyVersion()
            return if (version == null) {
                idWithoutVersion
            } else {
                "$idWithoutVersion-v${version.major}_${version.minor}_${version.patch}"
            }
        }

    var isTemporary: Boolean = false
        private set

    var resolver: AssetResolver<*>? = null
        private set

    constructor(id: String) {
        idWithoutVersion = id
    }

    /**
     * Reads in the same order that writeToParcel writes: parentId, the id, the temporary byte,
     * then the resolver.
     */
    protected constructor(parcel: Parcel) {
        parentId = parcel.readString()
        idWithoutVersion = parcel.readString()!!
        isTemporary = parcel.readByte() == 1.toByte()
        resolver = parcel.readParcelable(AssetResolver::class.java.classLoader!!)
    }

    abstract fun getConfigType(): Class<*>?

    open fun getLegacyVersion(): SemVersion? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Object || other.javaClass != javaClass) return false
        other as AbstractAsset
        return idWithoutVersion == other.idWithoutVersion
    }

    override fun hashCode(): Int {
        return idWithoutVersion.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(parentId)
        parcel.writeString(idWithoutVersion)
        parcel.writeByte((if (isTemporary) 1 else 0).toByte())
        parcel.writeParcelable(resolver, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    interface LegacyVersion {
        val version: Int
        fun createAsset(version: Int): AbstractAsset
    }

    @JvmOverloads
    protected fun flagAsTemporary(resolver: AssetResolver<*>? = null) {
        this.resolver = resolver
        isTemporary = true
    }
}
