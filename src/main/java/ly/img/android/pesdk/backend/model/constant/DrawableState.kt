/*
 * Wraps an int array of Android drawable state attribute ids so it can be parceled, and picks the
 * candidate state that matches a given state. The companion builds, once, a map from every
 * android.R.attr field name starting with "state_" to its id. match passes the wrapped ids to
 * findBestMatch, which tests each candidate with StateSet.stateSetMatches.
 */
package ly.img.android.pesdk.backend.model.constant

import android.R
import android.os.Parcel
import android.os.Parcelable
import android.util.StateSet
import java.util.HashMap

class DrawableState : Parcelable {
    private val states: IntArray

    constructor(vararg array: Int) {
        states = array
    }

    constructor(array: Array<Int>) {
        states = array.toIntArray()
    }

    constructor(parcel: Parcel) {
        states = parcel.createIntArray()!!
    }

    fun getStates(): IntArray = states

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeIntArray(states)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Android state attribute names (starting with "state_") mapped to their attribute ids.
         */
        @JvmField
        val stateValues: HashMap<String, Int> = run {
            val map = HashMap<String, Int>()
            val androidAttributesClass = R.attr::class.java

            for (field in androidAttributesClass.fields) {
                val name = field.name
                if (name.startsWith("state_")) {
                    // getInt(null) reads the static field's value; no instance is needed.
                    map.put(name, field.getInt(null))
                }
            }
            map
        }

        @JvmField val CREATOR = object : Parcelable.Creator<DrawableState> {
            override fun createFromParcel(source: Parcel) = DrawableState(source)

            override fun newArray(i: Int) = arrayOfNulls<DrawableState>(i)
        }

        @JvmStatic
        fun match(state: DrawableState, available: Array<DrawableState>): DrawableState? {
            return findBestMatch(state.getStates(), available)
        }

        fun findBestMatch(state: IntArray,
                          available: Array<DrawableState>): DrawableState? {
            var bestMatch: DrawableState? = null

            for (sd in available) {
                val stateSpec = sd.getStates()
                // An empty spec matches any state, so order matters: for candidates [], [pressed]
                // and state [pressed], both match and the later one is kept.
                if (StateSet.stateSetMatches(stateSpec, state)) {
                    // The containment result is not used; the last matching state wins.
                    stateSpec.all { spec -> state.any { it == spec } }
                    bestMatch = sd
                }
            }

            // Null when available is empty or nothing matches.
            return bestMatch
        }
    }
}
