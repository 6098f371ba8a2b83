package ly.img.android.pesdk.utils

import android.content.Context
import android.content.SharedPreferences
import app.license.AppContextHolder

/** Values kept across app starts in the app's shared preferences, each under a named key. */
object Preferences {
    private const val FILE_NAME = "imgly_preferences"

    /** A preference: its name in the file and the value it has before one is stored. */
    class Preference(val name: String, val default: Any)

    interface PreferenceKey {
        val preference: Preference
    }

    internal val sharedPreferences: SharedPreferences
        get() = AppContextHolder.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
}

/** An enum preference, stored by constant name; an unknown stored name reads as the default. */
class EnumPreference<E : Enum<E>>(key: Preferences.PreferenceKey) {
    private val preference = key.preference

    @Suppress("UNCHECKED_CAST")
    private val default = preference.default as E

    fun get(): E {
        val name = Preferences.sharedPreferences.getString(preference.name, null) ?: return default
        return default.declaringJavaClass.enumConstants.firstOrNull { it.name == name } ?: default
    }

    fun eSet(value: E) {
        Preferences.sharedPreferences.edit().putString(preference.name, value.name).apply()
    }
}

/** A true/false preference. */
class BooleanPreference(key: Preferences.PreferenceKey) {
    private val preference = key.preference

    fun get(): Boolean = Preferences.sharedPreferences.getBoolean(preference.name, preference.default as Boolean)

    fun set(value: Boolean) {
        Preferences.sharedPreferences.edit().putBoolean(preference.name, value).apply()
    }
}
