package com.selmelin.remote

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import app.tv.remote.TvStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the TV stand-in on 127.0.0.1, pairs the app with it through its PIN, launches
 * RemoteApp and the manifest's launcher activity under Robolectric, lets the status loop reach the TV, then prints
 * what the screen shows and saves a picture of it to target/main-screen.png. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val tv = TvStandIn("start-token")
        try {
            val app = RuntimeEnvironment.getApplication() as RemoteApp
            pairThroughPin(app, tv)
            val screen = launchApp(app)
            val status = screen.findViewById<TextView>(R.id.tvConnectionStatus)
            runMainUntil { status.text.contains("Connected") }
            val root = screen.window.decorView
            val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(picture))
            File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: ${screen.javaClass.simpleName}")
            for (id in listOf(R.id.tvPairedTvName, R.id.tvConnectionStatus, R.id.tvLiveActiveApp)) {
                println("  " + screen.findViewById<TextView>(id).text)
            }
            println("Picture: target/main-screen.png")
        } finally {
            tv.stop()
        }
    }
}
