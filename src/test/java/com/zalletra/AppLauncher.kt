/*
 * Runs the real app start under Robolectric and records what the first screen after the launcher
 * shows. The @BeforeClass hook starts the local server before any activity boots. launch then
 * builds the launcher activity from the package's launch intent, waits for it to start another
 * activity, and builds that one. It prints the view tree and draws it to a PNG. main runs the
 * class through JUnitCore and exits with 1 on any failure.
 */
package com.zalletra

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalletra.app.BaseApp
import com.zalletra.localserver.LocalServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * Not a test (surefire's pattern skips it): `mvn test-compile exec:exec@launch` starts the local server,
 * boots BaseApp, starts the manifest's launcher (SplashScreen), which syncs the hotel and opens the next
 * screen; that screen's view tree is printed and saved as a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    companion object {
        @BeforeClass @JvmStatic fun server() { println("Local server: ${LocalServer.start()}") }
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Launcher activity: ${intent.component!!.className}")
        var screen: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        var next: Intent? = null
        // Polls up to 600 times, 50 ms apart (about 30 s). Each round runs the queued main-looper
        // work so the launcher can finish and start the next activity, and polling stops once an
        // intent appears.
        repeat(600) { if (next == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50); next = shadowOf(app).nextStartedActivity } }
        next?.let {
            println("Next screen: ${it.component!!.className}")
            screen = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
            repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } // the screen's images load in the background
        }
        // When no next screen appeared, the launcher itself is dumped and captured.
        val root = screen.window.decorView
        dump(root, 0)
        val out = File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"))
        out.parentFile.mkdirs()
        // Both sizes are clamped to at least 1, because a view that was never laid out measures 0
        // and createBitmap rejects that.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.path} (${bmp.width}x${bmp.height})")
    }

    private fun dump(v: View, depth: Int) {
        // Only positive ids can name a resource. A lookup that fails prints no name.
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

fun main() {
    val result = JUnitCore.runClasses(AppLauncher::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
