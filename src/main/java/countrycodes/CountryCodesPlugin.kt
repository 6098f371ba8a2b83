/*
 * Flutter plugin answering calls on the "country_codes" channel from the device's default Locale.
 * onMethodCall dispatches on the method name. getLanguage and getRegion return the language or
 * country code. getLocale returns the language, the country and a map from every ISO country code
 * to its display name. Any other method gets notImplemented.
 */
package countrycodes

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.HashMap
import java.util.Locale

class CountryCodesPlugin : FlutterPlugin, MethodCallHandler{

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {

        val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "country_codes")
        // A fresh plugin instance becomes the handler, not this one.
        channel.setMethodCallHandler(CountryCodesPlugin())

    }
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding)
    {}
    @Suppress("NewApi")
    override fun onMethodCall(call: MethodCall, result: Result)
    {

        if(call.method == "getLanguage"){
            result.success(Locale.getDefault().language)
        }

        else if (call.method == "getLocale")
        {
            val languageCode = Locale.getDefault().language
            val countryCode = Locale.getDefault().country
            // The call argument, when present, is the language tag used for the names.
            val names = buildCountryNames(call.arguments as String?)

            result.success(listOf(languageCode, countryCode, names))
        }

        else if(call.method == "getRegion")
        {
            result.success(Locale.getDefault().country)
        }

        else
        {
            result.notImplemented()
        }

    }
    @Suppress("NewApi")
    private fun buildCountryNames(preferredLanguage: String?): HashMap<String, String>
    {

        val result = HashMap<String, String>()
        val currentLanguage = Locale.getDefault().toLanguageTag()

        for (regionCode in Locale.getISOCountries())
        {
            // Names each region in the requested language, or in the default locale's tag when the
            // argument is null.
            val name = Locale(
                preferredLanguage ?: currentLanguage, regionCode)
                .getDisplayCountry(Locale.forLanguageTag(preferredLanguage ?: currentLanguage)
                ) ?: ""
            // Keys are upper-cased region codes.
            result[regionCode.uppercase()] = name
        }

        return result
    }

    companion object {}
}
