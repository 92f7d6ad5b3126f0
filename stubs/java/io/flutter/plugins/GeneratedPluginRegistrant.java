// Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates
// (not served): the app uses no plugins, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
