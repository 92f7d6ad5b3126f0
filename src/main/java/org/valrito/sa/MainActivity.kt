/*
 * Hosts the Flutter UI and answers native queries sent from Dart over a single method channel.
 * configureFlutterEngine registers the plugins and installs the channel handler. After that, each
 * incoming call is dispatched by method name in handleMethodCall and answered through its result
 * callback. The engine also starts with an extra shell flag supplied by getFlutterShellArgs.
 */
package org.valrito.sa

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    private val channelName = "org.valrito.sa/native"
    /**
     * Set in configureFlutterEngine, so it cannot be used before the engine is configured.
     */
    lateinit var channel: MethodChannel

    @SuppressLint("DiscouragedPrivateApi")
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
        channel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            handleMethodCall(this, call, result)
        }
    }

    override fun getFlutterShellArgs(): FlutterShellArgs {
        Log.d("Main Activity", "getFlutterShellArgs: false")
        // Hands the engine the option named in this string, set to false, at startup.
        return FlutterShellArgs(
            arrayOf<String>("--enable-skparagraph=false")
        )
    }

    @SuppressLint("SwitchIntDef")
    private fun handleMethodCall(
        activity: MainActivity,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        var resultData: Any? = null

        if (call.method == "getTestMessage") {
            val map = mapOf("key" to "my_key", "value" to "Hello From Kotlin")
            result.success(map)

        } else if (call.method == "getFlavor") {
            // Always answers with the same fixed flavor string.
            resultData = "bazaar"

            result.success(resultData)

        } else if (call.method == "getSdkVersion") {
            result.success(Build.VERSION.SDK_INT)
        } else if (call.method == "isTV") {
            // Reports true only when the system's current UI mode type is television.
            val uiModeManager = activity.getSystemService(UI_MODE_SERVICE) as UiModeManager
            val isTv = (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION)
            result.success(isTv)

        } else if (call.method == "isPackageInstalled") {
            // Starts by assuming the package is installed and flips to false only when the package
            // manager reports the name as not found; any other exception is not caught here.
            var isInstalled = true
            val packageName = call.argument<String>("packageName") ?: ""
            try {
                activity.context.packageManager.getPackageInfo(packageName, 1)
            } catch (_: PackageManager.NameNotFoundException) {
                isInstalled = false
            }

            result.success(isInstalled)
        }
    }
}
