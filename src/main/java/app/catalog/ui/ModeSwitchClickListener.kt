/*
 * Switches a StreamPanel between direct-to-TV and phone-cache delivery when a mode button is
 * tapped, restyling the two buttons and updating the explanation text.
 */
package app.catalog.ui

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.tv.remote.DeliveryMode
import app.utils.MediaHubUtils
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.hub.MediaHubService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModeSwitchClickListener(
    private val owner: StreamPanel,
    private val firstButton: Button,
    private val secondButton: Button,
    private val explanationView: TextView,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Mode 0 selects direct delivery and every other value selects cache delivery; in both
        // cases firstButton is painted as selected and secondButton as unselected.
        when (mode) {
            0 -> {
                owner.deliveryMode = DeliveryMode.DIRECT_TV
                firstButton.setBackgroundResource(R.drawable.bg_btn_primary)
                firstButton.setTextColor(Color.WHITE)
                secondButton.setBackgroundResource(R.drawable.bg_surface)
                secondButton.setTextColor(Color.parseColor("#94A3B8"))
                explanationView.text = "Direct Mode: TV downloads and streams natively via its TorrentStreamEngine."
            }
            else -> {
                // Cache mode runs the media hub, which the main screen gates as Pro ("Mobile Media Hub"): the
                // same gate, on the TV's Pro state that the main screen's status loop keeps in AuthStore.
                if (!(owner.context.applicationContext as RemoteApp).authStore.isProActive()) {
                    Toast.makeText(owner.context, "🔒 Mobile Cache needs a Pro licence on your TV (Mobile Media Hub)", Toast.LENGTH_LONG).show()
                    return
                }
                owner.deliveryMode = DeliveryMode.MOBILE_CACHE
                MediaHubUtils.startMediaHubService(owner.context)
                // After the hub service start is requested, a ServerPingCoroutine runs on an IO
                // thread in the panel's scope, so the click handler returns without waiting for
                // it.
                owner.scope.launch(Dispatchers.IO) { ServerPingCoroutine(owner).run() }
                firstButton.setBackgroundResource(R.drawable.bg_btn_primary)
                firstButton.setTextColor(Color.WHITE)
                secondButton.setBackgroundResource(R.drawable.bg_surface)
                secondButton.setTextColor(Color.parseColor("#94A3B8"))
                explanationView.text = "Cache Mode: Phone acts as the download buffer to offload TV CPU/storage."
            }
        }
    }
}
