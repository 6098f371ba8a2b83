// Stand-in for the plugin host's plugin interface (the host engine is not served here): the host
// attaches a plugin to its engine through a binding.
package io.flutter.embedding.engine.plugins

import io.flutter.embedding.engine.FlutterEngine

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(val flutterEngine: FlutterEngine)
}
