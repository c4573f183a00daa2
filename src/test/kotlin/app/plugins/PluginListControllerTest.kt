package app.plugins

import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tv.remote.TvStandIn
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The TV plugin list (PluginListController + PluginAdapter) against the TV stand-in: list, then flip a card's switch.
@RunWith(RobolectricTestRunner::class)
class PluginListControllerTest {
    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun pairWithTheStandIn() {
        tv = TvStandIn("paired-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("paired-token")
    }

    @After
    fun stop() {
        scope.cancel()
        tv.stop()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, cond())
    }

    @Test
    fun listsTheTvPluginsAndTheSwitchDisablesOne() {
        val ctx = ContextThemeWrapper(app, R.style.Theme_SelmeLinRemote)
        val count = TextView(ctx)
        val loading = ProgressBar(ctx)
        val empty = LinearLayout(ctx)
        val list = RecyclerView(ctx)
        val controller = PluginListController(ctx, scope, app.apiClient)
        val adapter = PluginAdapter(
            PluginToggleHandler(controller, count, loading, empty, list),
            PluginActionHandler(controller, count, loading, empty, list, 0),
            PluginActionHandler(controller, count, loading, empty, list, 1),
        )
        controller.adapter = adapter

        controller.refresh(count, loading, empty, list)
        waitFor("the TV's plugins are listed") { adapter.items.isNotEmpty() }
        assertEquals("INSTALLED ON TV (1)", count.text.toString())
        val plugin = adapter.items[0]
        assertEquals("Example Streams", plugin.name)
        assertTrue(plugin.isEnabled)

        val card = adapter.onCreateViewHolder(FrameLayout(ctx), 0)
        adapter.onBindViewHolder(card, 0)
        assertEquals("Example Streams", card.name.text.toString())
        card.enabled.performClick()

        waitFor("the reloaded list shows the plugin disabled") { adapter.items.firstOrNull()?.isEnabled == false }
        assertTrue(tv.awaitLine { it.startsWith("POST /api/plugins/toggle 200") } != null)
    }
}
