/*
 * Runs the enable or disable request for one display domain row. Each click gives click feedback
 * and disables the diagnose button. It then launches a coroutine that passes the client, the item,
 * both shared refs and the button on to the request routine.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import app.tv.remote.TvApiClient
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.DisplayDomainItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Click handler shared by the buttons of a display domain row.
 * [action] 0 runs the enable request, any other value the disable request.
 */
class DisplayItemClickListener(
    private val activity: MainActivity,
    private val diagnoseBtn: Button,
    private val client: TvApiClient,
    private val item: DisplayDomainItem,
    private val cachedRules: Ref.ObjectRef<*>,
    private val loadDataImpl: Ref.ObjectRef<*>,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                MainActivity.performClickFeedback(activity)
                // The button is disabled before the coroutine starts, and the same button is
                // handed to the request routine.
                diagnoseBtn.isEnabled = false
                // Launching in lifecycleScope ties the request to the activity's lifecycle, so it
                // is cancelled when the activity is destroyed.
                activity.lifecycleScope.launch {
                    enableDisplayDomain(client, item, activity, cachedRules, loadDataImpl, diagnoseBtn)
                }
            }
            else -> {
                MainActivity.performClickFeedback(activity)
                diagnoseBtn.isEnabled = false
                activity.lifecycleScope.launch {
                    disableDisplayDomain(client, item, activity, cachedRules, loadDataImpl, diagnoseBtn)
                }
            }
        }
    }
}
