// Stand-in for the plugin host's engine: it only carries the messenger that plugins register channels on.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
