package com.selmelin.remote

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import app.bluetooth.hid.ConnectionState
import app.tv.remote.TvStandIn
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

// The main screen's input modes, driven as a user would, against the TV stand-in.
@RunWith(RobolectricTestRunner::class)
class RemoteInputTest {
    companion object {
        private lateinit var tv: TvStandIn

        @BeforeClass @JvmStatic fun startTv() { tv = TvStandIn("paired-token") }

        @AfterClass @JvmStatic fun stopTv() = tv.stop()
    }

    @After fun closeTheApp() = closeApps()

    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    @Before
    fun pairWithTheStandIn() {
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("paired-token")
        synchronized(tv.log) { tv.log.clear() }
    }

    private fun launch(mode: String = "ARROWS"): MainActivity {
        app.authStore.setDpadMode(mode)
        return start(MainActivity::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun action(name: String, vararg parts: String) =
        tv.awaitLine { it.startsWith("ACTION $name ") && parts.all(it::contains) }

    private fun touch(view: View, action: Int, x: Float, y: Float, down: Long) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun eachModeFromThePopupShowsItsPad() {
        val activity = launch()
        activity.btnModeArrows.performClick()
        activity.popupWindow!!.contentView.findViewById<View>(R.id.menu_mode_cursor).performClick()
        idle()
        assertEquals("CURSOR", app.authStore.getDpadMode())
        assertEquals(View.VISIBLE, activity.layoutCursorPad.visibility)
        assertEquals(View.GONE, activity.layoutAirMousePad.visibility)

        activity.btnModeArrows.performClick()
        activity.popupWindow!!.contentView.findViewById<View>(R.id.menu_mode_joystick).performClick()
        idle()
        assertEquals("JOYSTICK", app.authStore.getDpadMode())
        assertEquals(View.GONE, activity.layoutCursorPad.visibility)
    }

    @Test
    fun joystickDragSendsTheDirectionKey() {
        val activity = launch("JOYSTICK")
        val knob = activity.btnDpadCenter
        val down = SystemClock.uptimeMillis()
        touch(knob, MotionEvent.ACTION_DOWN, 10f, 10f, down)
        touch(knob, MotionEvent.ACTION_MOVE, 210f, 20f, down)
        touch(knob, MotionEvent.ACTION_UP, 210f, 20f, down)
        idle()
        assertNotNull(action("DPAD_RIGHT"))
    }

    @Test
    fun touchpadDragMovesTheCursorAndTapClicks() {
        val activity = launch("CURSOR")
        val pad = activity.layoutTouchpad
        var down = SystemClock.uptimeMillis()
        touch(pad, MotionEvent.ACTION_DOWN, 50f, 50f, down)
        touch(pad, MotionEvent.ACTION_MOVE, 90f, 70f, down)
        touch(pad, MotionEvent.ACTION_UP, 90f, 70f, down)
        idle()
        assertNotNull(action("MOVE_CURSOR", "\"dx\":66", "\"dy\":33"))

        down = SystemClock.uptimeMillis()
        touch(pad, MotionEvent.ACTION_DOWN, 60f, 60f, down)
        touch(pad, MotionEvent.ACTION_UP, 60f, 60f, down)
        idle()
        assertNotNull(action("CURSOR_CLICK"))
    }

    @Test
    fun gyroscopeRotationMovesTheCursor() {
        val sensors = app.getSystemService(SensorManager::class.java)
        val gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)
        shadowOf(sensors).addSensor(gyro)
        val activity = launch("AIR_MOUSE")
        assertEquals(View.VISIBLE, activity.layoutAirMousePad.visibility)
        // A turn of the phone to the left about its long axis: about 1.4 rad/s on the screen's x.
        val event = SensorEventBuilder.newBuilder().setSensor(gyro).setValues(floatArrayOf(0f, 0f, 2f)).build()
        activity.airMouseManager!!.onSensorChanged(event)
        idle()
        assertNotNull(action("MOVE_CURSOR", "\"dx\":-"))
    }

    @Test
    fun typingInTheKeyboardDialogReachesTheTv() {
        val activity = launch()
        activity.btnKeyboardInput.performClick()
        val field = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.input_device_name)
        field.setText("hello")
        idle()
        assertNotNull(action("INPUT_TEXT", "\"text\":\"hello\"", "\"mode\":\"append\""))
    }

    @Test
    fun backspaceAndEnterReachTheTvWhileTheBluetoothLinkIsUp() {
        val activity = launch()
        app.bluetoothManager.hidRemote!!.stateManager.setState(ConnectionState.CONNECTED, null)
        activity.btnKeyboardInput.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_search).performClick()
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        idle()
        assertNotNull(action("KEY_DEL"))
        assertNotNull(action("KEY_ENTER"))
    }

    @Test
    fun reorderedDpadLayoutIsSavedAndShownAfterRestart() {
        app.authStore.saveDpadButtonOrder(emptyList())
        val activity = launch()
        activity.findViewById<View>(R.id.btnDpadLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.arrange_dpad_preset_volume).performClick()
        dialog.findViewById<View>(R.id.arrange_dpad_save).performClick()
        assertEquals(listOf("vol_up", "vol_down", "mute", "back", "home", "type"), app.authStore.getDpadButtonOrder())

        val restarted = launch()
        val top = restarted.layoutDpadSlotsTop
        val bottom = restarted.layoutDpadSlotsBottom
        assertEquals(listOf(R.id.btnVolUp, R.id.btnVolDown, R.id.btnMute), (0 until top.childCount).map { top.getChildAt(it).id })
        assertEquals(listOf(R.id.btnBack, R.id.btnHome, R.id.btnKeyboardInput), (0 until bottom.childCount).map { bottom.getChildAt(it).id })
    }

    @Test
    fun theDialogBindingsHoldTheirRootAndViews() {
        val inflater = launch().layoutInflater
        val dpad = com.selmelin.remote.databinding.DialogArrangeDpadButtonsBinding.inflate(inflater)
        assertSame(dpad.root.findViewById<View>(R.id.arrange_dpad_save), dpad.arrangeDpadSave)
        val details = com.selmelin.remote.databinding.DialogMovieDetailsBinding.inflate(inflater)
        assertSame(details.root.findViewById<View>(R.id.btnSheetClose), details.btnSheetClose)
        val parental = com.selmelin.remote.databinding.DialogParentalControlsBinding.inflate(inflater)
        assertSame(parental.root.findViewById<View>(R.id.pin_dots), parental.pinDots)
    }

    @Test
    fun choosingOneAndAHalfSendsThatSpeed() {
        val activity = launch()
        activity.btnPlaybackSpeed.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.speed_preset_1_5).performClick()
        idle()
        assertNotNull(action("SET_SPEED", "\"speed\":1.5"))
        assertEquals("⏩ 1.5×", activity.btnPlaybackSpeed.text.toString())
    }

    @Test
    fun bluetoothLinkStateShowsOnTheBadge() {
        val activity = launch()
        val link = app.bluetoothManager.hidRemote!!.stateManager
        link.setState(ConnectionState.CONNECTING, null)
        idle()
        assertEquals("○ BT: Connecting...", activity.badgeBtStatus.text.toString())
        link.setState(ConnectionState.DISCONNECTED, null)
        idle()
        assertEquals("⚪ BT: Offline", activity.badgeBtStatus.text.toString())
    }

    @Test
    fun adapterTurnedOffDropsTheLinkAndShowsOffline() {
        val activity = launch()
        val link = app.bluetoothManager.hidRemote!!.stateManager
        link.setState(ConnectionState.CONNECTED, null)
        idle()
        assertEquals("🔵 BT: Connected · keys", activity.badgeBtStatus.text.toString())
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        assertEquals(ConnectionState.DISCONNECTED, link.state)
        assertEquals("⚪ BT: Offline", activity.badgeBtStatus.text.toString())
    }
}
