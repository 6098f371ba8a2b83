// Stand-in for the plugin host's part (its engine and its Dart side are not in this build): it attaches
// CountryCodesPlugin to an engine and asks it, on channel "country_codes", for the device's language,
// region and locale with the country names.
package countrycodes

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CountryCodesHost {
    private val engine = FlutterEngine()

    init {
        CountryCodesPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(engine))
    }

    fun send(method: String, arguments: Any?, result: MethodChannel.Result) =
        engine.dartExecutor.send("country_codes", MethodCall(method, arguments), result)

    fun getLanguage(): String = ask("getLanguage", null) as String

    fun getRegion(): String = ask("getRegion", null) as String

    /** [language, country, {ISO code: country name in [preferredLanguage] or the device's}]. */
    fun getLocale(preferredLanguage: String?): List<*> = ask("getLocale", preferredLanguage) as List<*>

    private fun ask(method: String, arguments: Any?): Any? {
        var answer: Any? = null
        send(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                throw IllegalStateException("$method: $errorCode $errorMessage")

            override fun notImplemented() = throw UnsupportedOperationException(method)
        })
        return answer
    }
}
