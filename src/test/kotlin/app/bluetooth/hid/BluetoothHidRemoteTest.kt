package app.bluetooth.hid

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The TV is the HID host: Robolectric's adapter hands out a mocked HID_DEVICE proxy, and the test
// answers through the callback the app registered on it, as the Bluetooth stack would.
@RunWith(RobolectricTestRunner::class)
class BluetoothHidRemoteTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Handler(Looper.getMainLooper()).asCoroutineDispatcher())
    private val hid = mock(BluetoothHidDevice::class.java)
    private lateinit var tv: BluetoothDevice
    private lateinit var host: BluetoothHidDevice.Callback
    private lateinit var manager: BluetoothManager

    @Before
    fun connectToBondedTv() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter
        tv = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")
        shadowOf(adapter).setBondedDevices(setOf(tv))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_DEVICE, hid)
        `when`(hid.registerApp(any(), any(), any(), any(), any())).thenReturn(true)
        `when`(hid.connect(tv)).thenReturn(true)
        `when`(hid.sendReport(any(), anyInt(), any())).thenReturn(true)
        `when`(hid.getConnectionState(tv)).thenReturn(BluetoothProfile.STATE_CONNECTED)

        manager = BluetoothManager(app, scope)
        manager.start()
        val callback = ArgumentCaptor.forClass(BluetoothHidDevice.Callback::class.java)
        verify(hid).registerApp(any(), any(), any(), any(), callback.capture())
        host = callback.value
        host.onAppStatusChanged(null, true)
        assertTrue(manager.connect(tv.address))
        verify(hid).connect(tv)
        host.onConnectionStateChanged(tv, BluetoothProfile.STATE_CONNECTED)
        assertTrue(manager.isConnected())
    }

    @After
    fun stop() = scope.cancel()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    // "id:hex" of each report the app sent, in order
    private fun reports() = mockingDetails(hid).invocations.filter { it.method.name == "sendReport" }
        .map { "${it.arguments[1]}:" + (it.arguments[2] as ByteArray).joinToString("") { b -> "%02X".format(b) } }

    @Test
    fun dpadKeyReachesTheTvAsAConsumerUsageThenARelease() {
        assertTrue(manager.sendConsumerKey(0x42, 25L)) // D-pad up
        idle()
        assertEquals(listOf("2:4200", "2:0000"), reports())
    }

    @Test
    fun typedTextReachesTheTvAsKeyPressesAndReleases() {
        runBlocking { manager.hidRemote!!.typeText("Hi!", 1L) }
        val release = "1:0000000000000000"
        assertEquals(
            listOf("1:02000B0000000000", release, "1:00000C0000000000", release, "1:02001E0000000000", release),
            reports(),
        )
    }

    @Test
    fun mouseMoveReachesTheTvAsOneMouseReport() {
        assertTrue(manager.hidRemote!!.sendMouseMove(12, -300))
        assertEquals(listOf("3:000C8100"), reports())
    }

    @Test
    fun disconnectShowsInTheManagersState() {
        val seen = mutableListOf<ConnectionState>()
        manager.hidRemote!!.stateManager.listener = { state, _ -> seen += state }
        manager.disconnect()
        verify(hid).disconnect(tv)
        host.onConnectionStateChanged(tv, BluetoothProfile.STATE_DISCONNECTED)
        idle()
        assertEquals(ConnectionState.DISCONNECTED, manager.connectionState)
        assertFalse(manager.isConnected())
        assertNull(manager.device)
        assertEquals(ConnectionState.DISCONNECTED, seen.first())
    }
}
