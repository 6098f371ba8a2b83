// Stand-in for the plugin host's messenger interface, reduced to method calls (no codec).
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    fun send(channel: String, call: MethodCall, result: MethodChannel.Result)
}
