package com.selmelin.remote.databinding

import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import com.selmelin.remote.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Every binding's layout inflates and holds the views its bind() requires; the layouts the code
// names differently (popup_ips, selmelin_dialog_hud, ...) resolve to the same views.
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SelmeLinRemote))

    @Test
    fun everyBindingInflates() {
        val names = listOf(
            "DialogArrangeDpadButtons", "DialogBluetoothPairing", "DialogCleanYourTv", "DialogCrashLog", "DialogCustomSpeed",
            "DialogParentalControls", "DialogPurchaseLicense", "DialogRearrangeApps", "DialogRearrangeSections",
            "DialogRemoteKeyboard", "DialogRemotePlugins", "DialogRemoteTheme", "DialogRemoteUpdate", "DialogSelectTvIp",
            "DialogStandbyAudit", "DialogStreamStats", "DialogTaskManager", "DialogTvInputsRemote", "ItemBackgroundApp",
            "ItemBondedDevice", "ItemDiscoveredTvInstaller", "ItemDomainAudit", "ItemFloatingDeckPanel", "ItemLaunchApp",
            "ItemMeshPeer", "ItemParentalApp", "ItemParentalDevice", "ItemRearrangeApp", "ItemRearrangeSection",
            "ItemRemotePluginCard", "ItemRunningProcess", "ItemThemeOption", "PopupDnsSelector", "PopupDpadModes",
            "PopupPluginSelector", "PopupToolsMenu",
        )
        for (n in names) {
            val cls = Class.forName("com.selmelin.remote.databinding.${n}Binding")
            assertNotNull(n, cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater))
        }
    }

    @Test
    fun codeNamedLayoutsHoldTheirIds() {
        val tools = inflater.inflate(R.layout.popup_ips, null)
        for (id in listOf(R.id.header_close_button, R.id.status_parental_text, R.id.pair_tv_subtext, R.id.pair_bt_subtext,
                R.id.menu_pair_tv, R.id.menu_movie_catalog, R.id.menu_bluetooth_search, R.id.menu_local_media,
                R.id.menu_jump_minus, R.id.menu_jump_plus, R.id.menu_toggle_subtitles, R.id.menu_cycle_audio)) {
            assertNotNull(tools.findViewById(id))
        }
        val modes = inflater.inflate(R.layout.popup_dpad_mode, null)
        for (id in listOf(R.id.menu_mode_mouse, R.id.label_joystick, R.id.dot_cursor)) assertNotNull(modes.findViewById(id))
        assertNotNull(inflater.inflate(R.layout.selmelin_dialog_hud, null).findViewById(2131231870))
        assertNotNull(inflater.inflate(R.layout.selmelin_dialog_diagnostic, null).findViewById(2131231644))
        assertNotNull(inflater.inflate(R.layout.item_discovered_tv, null).findViewById(R.id.item_adb_status))
        val update = inflater.inflate(2131427388, null)
        for (id in listOf(2131232004, 2131232005, 2131232006, 2131232007, 2131231406, 2131231918, 2131231919, 2131231589,
                2131231107, 2131231108)) {
            assertNotNull(update.findViewById(id))
        }
    }
}
