/*
 * Supplies the list of TV inputs from the TvApiClient. It also gives the input actions that share
 * it access to that client and to a main-thread coroutine scope.
 */
package app.tvinput

import android.content.Context
import app.tv.remote.TvApiClient
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class InputRepository(activity: MainActivity, internal val source: TvApiClient) {
    @JvmField val context: Context = activity
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others started in this
     * scope.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    suspend fun loadInputs(): List<RemoteTvInput> {
        // A failed fetch gives null and leads to the fallback below. A successful but empty list
        // is returned as is, so the result stays empty.
        val logs = source.fetchLogs().getOrNull()
        if (logs != null) {
            return logs
        }
        
        // Fall back to simulated inputs when the source yields no list
        return listOf(
            RemoteTvInput("simulated_hdmi_1", "HDMI 1", "PlayStation 5", "HDMI 2.1 (4K 120Hz)", true),
            RemoteTvInput("simulated_hdmi_2_earc", "HDMI 2 (eARC)", "Soundbar / Audio", "HDMI eARC", true),
            RemoteTvInput("simulated_hdmi_3", "HDMI 3", "Nintendo Switch", "HDMI 2.0", true),
            RemoteTvInput("simulated_live_tv", "Live TV", "Antenna", "Antenna / Cable", false)
        )
    }

    companion object {
        /** loadInputs for the decompiled continuation (TvInputLoadContinuation), which calls it statically. */
        @JvmStatic
        suspend fun loadInputs(repository: InputRepository): List<RemoteTvInput> = repository.loadInputs()
    }
}
