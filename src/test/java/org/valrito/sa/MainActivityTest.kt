package org.valrito.sa

import android.os.Build
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The test plays the Dart side: each of the five methods of the channel gets its answer from
 * MainActivity's handler.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachChannelMethodAnswers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        fun call(method: String, arguments: Any? = null): Any? {
            var answer: Any? = "no answer"
            messenger.send("org.valrito.sa/native", MethodCall(method, arguments), object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
                override fun notImplemented() { answer = "not implemented" }
            })
            return answer
        }

        assertEquals(mapOf("key" to "my_key", "value" to "Hello From Kotlin"), call("getTestMessage"))
        assertEquals("bazaar", call("getFlavor"))
        assertEquals(Build.VERSION.SDK_INT, call("getSdkVersion"))
        assertEquals(false, call("isTV"))
        assertEquals(true, call("isPackageInstalled", mapOf("packageName" to activity.packageName)))
        assertEquals(false, call("isPackageInstalled", mapOf("packageName" to "org.example.absent")))
    }
}
