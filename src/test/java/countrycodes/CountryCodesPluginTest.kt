/*
 * Checks the country-code host under a fixed French default locale. Language and region come from
 * the device locale, and getLocale adds country names in a chosen language. Any other channel
 * method is answered as not implemented.
 */
package countrycodes

import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.Locale

class CountryCodesPluginTest {
    /**
     * Captured at construction, before setLocale runs, so restoreLocale can put it back.
     */
    private val saved = Locale.getDefault()

    @Before
    fun setLocale() = Locale.setDefault(Locale.FRANCE)

    @After
    fun restoreLocale() = Locale.setDefault(saved)

    @Test
    fun answersLanguageRegionAndLocale() {
        val host = CountryCodesHost()

        assertEquals("fr", host.getLanguage())
        assertEquals("FR", host.getRegion())

        val inGerman = host.getLocale("de")
        // The first two entries stay the device language and region, whatever language is asked
        // for.
        assertEquals(listOf("fr", "FR"), inGerman.take(2))
        val names = inGerman[2] as Map<*, *>
        assertEquals(Locale.getISOCountries().size, names.size)
        assertEquals("Deutschland", names["DE"])

        // A null language falls back to the device language, which gives French names.
        val inDeviceLanguage = host.getLocale(null)[2] as Map<*, *>
        assertEquals("Allemagne", inDeviceLanguage["DE"])
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        var notImplemented = false
        CountryCodesHost().send("getCountries", null, object : MethodChannel.Result {
            override fun success(result: Any?) = throw AssertionError("answered $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
            override fun notImplemented() {
                notImplemented = true
            }
        })
        assertTrue(notImplemented)
    }
}
