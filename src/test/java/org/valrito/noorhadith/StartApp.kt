/*
 * Launches the app as a user would and records what appears; it asserts nothing beyond finding the
 * views it taps. It starts a StubServer, sets BuildConfig.server, resolves the launcher activity
 * through the package manager and builds it. After each settle it prints the visible texts and
 * controls and writes a PNG, with a tap on the toolbar's first ImageButton between the two
 * captures. The finally block clears the address and stops the server even when a step throws.
 * NATIVE graphics mode gives the drawn bitmaps real pixels, and the qualifiers fix the screen size
 * and density.
 */
package org.valrito.noorhadith

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.valrito.hadith.BuildConfig
import org.valrito.stubs.StubServer

/**
 * The program's start, with Robolectric as the Android host: `mvn -q test -Dtest=StartApp`.
 * It starts the stand-in servers and points the app at them, lets Robolectric create the
 * application named in the manifest (HadithApp), launches the manifest's MAIN/LAUNCHER activity,
 * prints the texts and controls the screen shows, taps the toolbar's menu button to open the
 * drawer, and writes PNGs of both to target/start-screen.png and target/start-drawer.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = StubServer.start()
        BuildConfig.server = server.url()
        try {
            val app = RuntimeEnvironment.getApplication()
            println("Application: ${app.javaClass.name} (stand-in servers at ${server.url()})")
            // Matching by action, category and package lets the manifest decide which activity
            // opens. Setting the class name afterwards gives the built activity an explicit
            // intent.
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
            launch.setClassName(info.packageName, info.name)
            // The cast is unchecked because Class.forName returns a Class of unknown type.
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launch).setup().get()
            settle(activity)
            println("Launcher activity: ${info.name}")
            printScreen(activity.window.decorView, 0)
            savePng(activity, "target/start-screen.png")

            // The user's tap on the menu button of the toolbar.
            val toolbar = find(activity.window.decorView, Toolbar::class.java)!!
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
            settle(activity)
            println("-- drawer opened --")
            printScreen(activity.window.decorView, 0)
            savePng(activity, "target/start-drawer.png")
        } finally {
            BuildConfig.server = null
            server.stop()
        }
    }

    /** Runs the main looper for three seconds, drawing a frame every 100 ms as a display would. */
    private fun settle(activity: Activity) {
        // Thirty steps of 100 ms move the main looper's clock on by three seconds. The 20 ms
        // sleeps give background threads real time to run.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            draw(activity)
            Thread.sleep(20)
        }
    }

    private fun draw(activity: Activity): Bitmap {
        val root = activity.window.decorView
        // The bitmap matches the decor view's size; a view never laid out has width 0, and
        // createBitmap rejects that.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    /** Prints each view on screen that shows a text, an image or takes a click. */
    private fun printScreen(view: View, depth: Int) {
        // Skips, with its whole subtree, any view hidden itself or through an ancestor, or lying
        // entirely off screen.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        val parts = ArrayList<String>()
        if (view is TextView && view.text.isNotEmpty()) parts.add("\"${view.text}\"")
        if (view is EditText && view.hint != null) parts.add("hint=\"${view.hint}\"")
        if (view.contentDescription != null) parts.add("desc=\"${view.contentDescription}\"")
        if (view is ImageView && view.drawable != null) parts.add("image")
        if (view.hasOnClickListeners()) parts.add("clickable")
        if (parts.isNotEmpty()) {
            // Ids above 0xFFFFFF are looked up as resource ids. Generated ids stay at or below it
            // and print no name, and a failed lookup prints none either.
            val id = if (view.id > 0xFFFFFF) try { "#" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
            println("  ".repeat(depth) + view.javaClass.simpleName + id + " " + parts.joinToString(" "))
        }
        // Children are indented one step deeper only when this view printed a line.
        if (view is ViewGroup) for (i in 0 until view.childCount) printScreen(view.getChildAt(i), if (parts.isEmpty()) depth else depth + 1)
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun savePng(activity: Activity, path: String) {
        val bitmap = draw(activity)
        val file = File(path)
        // Creates the target folder if it is missing; a bare file name has no parent and needs
        // none.
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 is ignored.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }
}
