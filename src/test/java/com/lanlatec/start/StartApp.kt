/*
 * start builds the first intent from the start.activity and start.extras system properties and
 * then loops. On each pass it builds the activity through Robolectric's setup(), lets the main
 * looper run through settle, and prints and draws the screen through report. It then takes the
 * first activity that screen started as the next one. report walks the visible view tree through
 * describe, which prints texts, list sizes and pager sizes.
 */
package com.lanlatec.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.lanlatec.TestApp
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (see README): runs the app under Robolectric against the stub news server,
 * from SplashActivity or from -Dstart.activity with -Dstart.extras (key=value;key=value), follows
 * each screen the app opens and prints what it shows; a PNG of each screen goes to target/screens.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = Intent().setClassName(
            app, System.getProperty("start.activity", "com.lanlatec.mobile.activity.SplashActivity")
        )
        // Pairs without '=' are dropped, and limit = 2 keeps any later '=' in the value:
        // "a=true;b=x=y;c" gives boolean a = true and string b = "x=y"; only the exact words true
        // and false become booleans.
        System.getProperty("start.extras", "").split(";").filter { it.contains("=") }.forEach {
            val (key, value) = it.split("=", limit = 2)
            if (value == "true" || value == "false") intent!!.putExtra(key, value.toBoolean())
            else intent!!.putExtra(key, value)
        }
        println("Stub news server at ${server.url()}")
        // The user allows notifications when asked; the app's own start-up runs before its first screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Idling first runs the work the application posted at start-up before any screen is
        // built.
        shadowOf(Looper.getMainLooper()).idle()
        var step = 1
        // Six screens at most, so screens that keep opening each other still end the run.
        while (intent != null && step <= 6) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            report(step, activity)
            // An intent without a component or for another package ends the loop.
            intent = shadowOf(activity).nextStartedActivity
                ?.takeIf { it.component?.packageName == app.packageName }
            step++
        }
    }

    /** Lets the app's network calls come back and their results reach the main thread. */
    private fun settle() {
        // 30 rounds of 200 ms looper time and 40 ms real sleep give 6 s of scheduled work and at
        // least 1.2 s of wall time for background threads to answer.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(40)
        }
    }

    private fun report(step: Int, activity: Activity) {
        println("== Screen $step: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        describe(root, "  ")
        try {
            val dir = File("target/screens").apply { mkdirs() }
            // Sizes are held at 1 or more because createBitmap throws for a zero width or height,
            // as on a view that was never laid out.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(dir, "$step-${activity.javaClass.simpleName}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  picture: ${file.path}")
        } catch (e: Throwable) {
            println("  (no picture: $e)")
        }
    }

    private fun describe(view: View, indent: String) {
        // An invisible or gone view is skipped along with all its children.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextView -> if (view.text.isNotBlank()) println("$indent\"${view.text.toString().trim().take(80)}\"")
            is RecyclerView -> println("${indent}list: ${view.adapter?.itemCount ?: 0} items")
            is ViewPager -> println("${indent}pager: ${view.adapter?.count ?: 0} pages")
            is ViewPager2 -> println("${indent}pager: ${view.adapter?.itemCount ?: 0} pages")
        }
        if (view is ViewGroup) {
            // Children keep the parent's indent, so the printout is flat rather than nested.
            for (i in 0 until view.childCount) describe(view.getChildAt(i), indent)
        }
    }
}
