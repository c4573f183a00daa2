package com.selmelin.remote

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.tv.remote.PairRequestSender
import app.tv.remote.PairVerifySender
import app.tv.remote.TvStandIn
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Pairs [app] with [tv] as a person does: asks for a PIN, reads it off the TV (the stand-in's output), enters it. */
fun pairThroughPin(app: RemoteApp, tv: TvStandIn) = runBlocking {
    val store = app.authStore
    PairRequestSender("127.0.0.1", tv.port, app.apiClient, store.getDeviceId(), store.getDeviceName()).send().getOrThrow()
    val pin = tv.awaitLine { it.startsWith("PIN: ") }!!.removePrefix("PIN: ")
    PairVerifySender("127.0.0.1", tv.port, app.apiClient, store.getDeviceId(), pin).send().getOrThrow()
}

/** Starts the manifest's launcher activity as Android does. */
fun launchApp(app: RemoteApp): android.app.Activity {
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return start(Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch)
}

/** Starts [type] with [intent] as Android does; [closeApps] closes it. */
fun <T : android.app.Activity> start(type: Class<T>, intent: android.content.Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().also { launched += it }.get()

private val launched = mutableListOf<org.robolectric.android.controller.ActivityController<out android.app.Activity>>()

/** Closes what [launchApp] and [start] started, so its loops stop before the next test (a test's @After calls it). */
fun closeApps() {
    launched.forEach { runCatching { it.pause().stop().destroy() } }
    launched.clear()
}

/** Runs the main looper (its clock moving on 50 ms a turn) until [done] or [timeoutMs] of real time. */
fun runMainUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** A finger down and up on [view], as the d-pad's touch listeners take it. */
fun tap(view: View) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
}
