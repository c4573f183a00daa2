package com.selmelin.remote

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBluetoothAdapter

// Robolectric starts RemoteApp as Android does; each test starts it again on the phone it sets up.
@RunWith(RobolectricTestRunner::class)
class RemoteAppTest {
    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    @Test
    fun startWithBluetoothAimsTheHidRemoteAtThePairedTv() {
        app.authStore.setPairedTvBluetoothAddress("AA:BB:CC:DD:EE:FF")
        app.onCreate()
        assertEquals("AA:BB:CC:DD:EE:FF", app.bluetoothManager.hidRemote?.preferredAddress)
    }

    @Test
    fun startWithoutBluetoothLeavesTheHidRemoteOut() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        app.onCreate()
        assertFalse(app.bluetoothManager.isAvailable())
        assertNull(app.bluetoothManager.hidRemote)
    }
}
