/*
 * One click listener serves many unrelated buttons, and actionId chooses the behaviour. Three
 * untyped constructor arguments are cast in each branch to that action's types, so a wrong
 * combination fails with ClassCastException only when the button is clicked. Most branches act on
 * MainActivity: they send remote keys, save settings to its auth store or open dialogs wired with
 * DialogConfirmListener. Two secondary constructors reorder their arguments into the primary order
 * for actions 6 and 10.
 */
package app.remote.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.platform.FeedbackType
import app.remote.adapter.DeckViewHolder
import app.remote.adapter.PanelAdapter
import app.sort.BaseComparator
import app.store.PrefixFilter
import app.catalog.ui.StreamPanel
import app.tv.remote.DiscoveredTvDevice
import app.tvinput.InputRepository
import app.tvinput.RemoteTvInput
import app.tvinput.switchTvInput
import com.selmelin.remote.MainActivity
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R
import com.selmelin.remote.model.DeckPanelItem
import com.selmelin.remote.model.DnsPreset
import com.selmelin.remote.model.RemotePluginItem
import com.selmelin.remote.model.TvAppItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClickActionListener(
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            // The speed is read from a FloatRef shared with the code that built the dialog, so the
            // value current at click time is used. It is stored, shown on the buttons and sent to
            // the TV before the dialog closes.
            0 -> {
                val activity = firstArg as MainActivity
                val speedHolder = secondArg as Ref.FloatRef
                val dialog = thirdArg as AlertDialog
                activity.performClickFeedback()
                activity.playbackSpeed2 = speedHolder.element
                activity.updateSpeedButtons(speedHolder.element)
                // The speed is sent as a Double, so 1.5f goes out as 1.5.
                activity.sendRemoteKey("SET_SPEED", mapOf("speed" to speedHolder.element.toDouble()))
                Toast.makeText(activity, "Speed set to ${MainActivity.formatSpeed(speedHolder.element)}", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            // Sorts the caller's list in place with BaseComparator(7), shows it in the adapter,
            // saves an empty custom order and rebuilds the launchers.
            1 -> {
                val activity = firstArg as MainActivity
                val sortedApps = secondArg as MutableList<TvAppItem>
                val adapter = thirdArg as PanelAdapter<TvAppItem>
                activity.syncCursorOverlayVisibility()
                // Lists of zero or one item skip sorting.
                if (sortedApps.size > 1) {
                    sortedApps.sortWith(BaseComparator(7))
                }
                adapter.setItems(sortedApps)
                activity.remoteApp.authStore.saveCustomAppOrder(emptyList())
                activity.refreshAppLaunchers()
                Toast.makeText(activity, "Reset to alphabetical order", Toast.LENGTH_SHORT).show()
            }
            // Saves the package names in the adapter's current order, so whatever order the
            // adapter shows becomes the saved custom order.
            2 -> {
                val activity = firstArg as MainActivity
                val adapter = secondArg as PanelAdapter<*>
                val dialog = thirdArg as AlertDialog
                activity.syncCursorOverlayVisibility()
                // The toList copy is taken before mapping, and each item is cast to TvAppItem, so
                // any other item type throws.
                val packages = adapter.items.toList().map { (it as TvAppItem).packageName }
                activity.remoteApp.authStore.saveCustomAppOrder(packages)
                activity.refreshAppLaunchers()
                dialog.dismiss()
                Toast.makeText(activity, "App order saved", Toast.LENGTH_SHORT).show()
            }
            // The text is trimmed, then parsed: " 15 " gives 15 and is added, while "0", "-5",
            // "abc" or a blank field show the error toast. The field is cleared only on success,
            // so bad input stays visible to correct.
            3 -> {
                val activity = firstArg as MainActivity
                val etMinutes = secondArg as EditText
                val loadParentalData = thirdArg as Ref.ObjectRef<*>
                activity.performClickFeedback()
                val minutes = etMinutes.text.toString().trim().toIntOrNull()
                if (minutes != null && minutes > 0) {
                    MainActivity.addParentalMinutes(activity, loadParentalData, minutes)
                    etMinutes.text.clear()
                } else {
                    Toast.makeText(activity, "Enter valid minutes (> 0)", Toast.LENGTH_SHORT).show()
                }
            }
            // Opens the set-or-change PIN dialog. The current-PIN field is shown only when the
            // BooleanRef says a PIN exists. Save is handled by DialogConfirmListener with a
            // DeferredAction built from the same refs, and Cancel has no listener, so it only
            // closes the dialog.
            4 -> {
                val activity = firstArg as MainActivity
                val pinSetHolder = secondArg as Ref.BooleanRef
                val loadParentalData = thirdArg as Ref.ObjectRef<*>
                activity.performClickFeedback()
                val isSet = pinSetHolder.element
                val callback = DeferredAction(0, pinSetHolder, loadParentalData)
                val container = LinearLayout(activity)
                container.orientation = LinearLayout.VERTICAL
                // setPadding takes raw pixels, so this spacing is not scaled by screen density.
                container.setPadding(50, 40, 50, 20)
                
                val etCurrent = EditText(activity)
                // The number-password variation masks the digits as they are typed.
                etCurrent.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                etCurrent.hint = "Current PIN (leave blank if none)"
                etCurrent.setTextColor(activity.getColor(R.color.text_primary))
                etCurrent.setHintTextColor(activity.getColor(R.color.text_secondary))
                // GONE also removes the field from layout, so with no PIN set only the new-PIN
                // field takes space.
                etCurrent.visibility = if (isSet) View.VISIBLE else View.GONE
                
                val etNew = EditText(activity)
                etNew.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                etNew.hint = "New 4-digit PIN"
                etNew.setTextColor(activity.getColor(R.color.text_primary))
                etNew.setHintTextColor(activity.getColor(R.color.text_secondary))
                
                container.addView(etCurrent)
                container.addView(etNew)
                
                val dialogBuilder = MaterialAlertDialogBuilder(activity)
                dialogBuilder.setTitle(if (isSet) "Change Parental PIN" else "Set Parental PIN")
                dialogBuilder.setView(container)
                dialogBuilder.setPositiveButton("Save", DialogConfirmListener(etNew, etCurrent, activity, callback))
                dialogBuilder.setNegativeButton("Cancel", null)
                dialogBuilder.show()
            }
            // Saves the arranged D-pad order, applies it to the activity's buttons and closes the
            // editor.
            5 -> {
                val activity = firstArg as MainActivity
                val buttonOrder = secondArg as MutableList<String>
                val dialog = thirdArg as AlertDialog
                activity.performClickFeedback()
                activity.remoteApp.authStore.saveDpadButtonOrder(buttonOrder)
                activity.arrangeDpadButtons()
                dialog.dismiss()
                Toast.makeText(activity, "D-Pad button layout applied", Toast.LENGTH_SHORT).show()
            }
            // Custom DNS is sent only when isValidIpv4 accepts the trimmed text. The request sets
            // autoEnable to true. The keyboard is hidden before the popup closes, and a status
            // refresh follows.
            6 -> {
                val activity = firstArg as MainActivity
                val etCustomIp = secondArg as EditText
                val popup = thirdArg as PopupWindow
                val ip = etCustomIp.text.toString().trim()
                if (DnsPreset.isValidIpv4(ip)) {
                    activity.playFeedback(FeedbackType.CLICK)
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(etCustomIp.windowToken, 0)
                    activity.sendRemoteKey(
                        "SET_CUSTOM_DNS",
                        mapOf("ip" to ip, "autoEnable" to true)
                    )
                    Toast.makeText(activity, "Custom DNS set to $ip", Toast.LENGTH_SHORT).show()
                    popup.dismiss()
                    activity.refreshStatus()
                } else {
                    // On bad input the popup stays open, so the entered text can be corrected.
                    Toast.makeText(activity, "Please enter a valid IPv4 address (e.g. 192.168.1.100)", Toast.LENGTH_LONG).show()
                }
            }
            // Builds the domain rule dialog. Both action buttons share one EditText and the same
            // two refs and differ only in the last argument: 0 for Allow, 1 for Block. Cancel sits
            // on the neutral button.
            7 -> {
                val activity = firstArg as MainActivity
                val cachedRules = secondArg as Ref.ObjectRef<*>
                val loadDataImpl = thirdArg as Ref.ObjectRef<*>
                activity.performClickFeedback()

                val etDomain = EditText(activity)
                etDomain.hint = "e.g. ads.example.com"
                etDomain.setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
                etDomain.setHintTextColor(ContextCompat.getColor(activity, R.color.text_hint))
                // Padding is in raw pixels, like the container padding below.
                etDomain.setPadding(40, 30, 40, 30)
                etDomain.background = ContextCompat.getDrawable(activity, R.drawable.bg_input_field)

                val container = FrameLayout(activity)
                container.setPadding(50, 20, 50, 10)
                container.addView(etDomain)

                val dialogBuilder = MaterialAlertDialogBuilder(activity)
                dialogBuilder.setTitle("Add Custom Domain Rule")
                dialogBuilder.setMessage("Enter domain name and choose Allow (Whitelist) or Block:")
                dialogBuilder.setView(container)
                dialogBuilder.setPositiveButton("Allow (Whitelist)", DialogConfirmListener(etDomain, activity, cachedRules, loadDataImpl, 0))
                dialogBuilder.setNegativeButton("Block", DialogConfirmListener(etDomain, activity, cachedRules, loadDataImpl, 1))
                dialogBuilder.setNeutralButton("Cancel", null)
                dialogBuilder.show()
            }
            // The plugin id is set right away, before the sync coroutine starts. The toast and
            // dismiss then run without waiting for pluginSyncTask to finish, and lifecycleScope
            // cancels that work if the activity is destroyed.
            8 -> {
                val activity = firstArg as MainActivity
                val item = secondArg as RemotePluginItem
                val popup = thirdArg as PopupWindow
                activity.playFeedback(FeedbackType.CLICK)
                activity.selectedPluginId = item.id
                activity.lifecycleScope.launch {
                    pluginSyncTask(activity, item)
                }
                Toast.makeText(activity, "Selected ${item.name} on TV", Toast.LENGTH_SHORT).show()
                popup.dismiss()
            }
            // Expanding shows the device list and starts a Wi-Fi scan. Collapsing only hides the
            // list and does not scan.
            9 -> {
                val llDevList = firstArg as View
                val tvToggle = secondArg as TextView
                val activity = thirdArg as PairingActivity
                if (llDevList.visibility == View.VISIBLE) {
                    llDevList.visibility = View.GONE
                    tvToggle.text = "▼ Expand"
                } else {
                    llDevList.visibility = View.VISIBLE
                    tvToggle.text = "▲ Collapse"
                    activity.scanWifiTvs()
                }
            }
            // The picker closes before the chosen IP is handed to the callback.
            10 -> {
                val onSelect = firstArg as (String) -> Unit
                val tv = secondArg as DiscoveredTvDevice
                val dialog = thirdArg as AlertDialog
                dialog.dismiss()
                onSelect.invoke(tv.ip)
            }
            // Flips the item's hidden flag, rebinds only this holder's visibility and passes the
            // item to the adapter's iconLoader.
            11 -> {
                val item = firstArg as DeckPanelItem
                val holder = secondArg as DeckViewHolder
                val adapter = thirdArg as PanelAdapter<DeckPanelItem>
                item.isHidden = !item.isHidden
                holder.bindVisibility(item)
                adapter.iconLoader.invoke(item)
            }
            // Both branches do load, change, save while locked on the store object, so other code
            // locking on the same store can't interleave and lose an update. The flag and button
            // are updated even when the stored list was not changed.
            12 -> {
                val isInWatchlist = firstArg as Ref.BooleanRef
                val panel = secondArg as StreamPanel
                val btn = thirdArg as Button
                if (isInWatchlist.element) {
                    // Remove from Watchlist
                    val store = panel.watchlistStore
                    val movieId = panel.movie.id
                    synchronized(store) {
                        val currentList = store.loadWatchlist().toMutableList()
                        // The list is saved only when removeAll actually removed an entry.
                        if (currentList.removeAll { PrefixFilter(movieId, 0)(it) == true }) {
                            store.saveWatchlist(currentList)
                        }
                    }
                    isInWatchlist.element = false
                    StreamPanel.updateWatchlistButton(btn, false)
                    Toast.makeText(panel.context, "Removed from Watchlist", Toast.LENGTH_SHORT).show()
                } else {
                    // Add to Watchlist
                    val store = panel.watchlistStore
                    val movie = panel.movie
                    synchronized(store) {
                        val currentList = store.loadWatchlist().toMutableList()
                        // Matching on id keeps duplicates out: a film already in the list is
                        // neither added again nor moved.
                        if (currentList.none { it.id == movie.id }) {
                            // Index 0 puts the newest addition first.
                            currentList.add(0, movie)
                            store.saveWatchlist(currentList)
                        }
                    }
                    isInWatchlist.element = true
                    StreamPanel.updateWatchlistButton(btn, true)
                    Toast.makeText(panel.context, "Added to Watchlist", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Any actionId not handled above, including negatives and numbers past 12, lands
                // here as a TV input switch.
                val dialog = firstArg as Dialog
                val repo = secondArg as InputRepository
                val input = thirdArg as RemoteTvInput
                dialog.dismiss()
                // The switch runs on the IO dispatcher in the repository's scope, so it is not
                // tied to this view. The toast below shows at once and doesn't wait for the
                // result.
                repo.scope.launch(Dispatchers.IO) {
                    switchTvInput(input, repo)
                }
                // A custom label takes priority over the input's own label.
                Toast.makeText(repo.context, "Switching TV to ${input.customLabel ?: input.label}...", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reorders the arguments (etCustomIp, activity, popup) into the primary order (activity,
     * etCustomIp, popup) and selects the custom DNS action 6.
     */
    constructor(etCustomIp: EditText, activity: MainActivity, popup: PopupWindow) : this(activity, etCustomIp, popup, 6)
    /**
     * Reorders the arguments (dialog, onSelect, tv) into the primary order (onSelect, tv, dialog)
     * and selects the TV pick action 10.
     */
    constructor(dialog: AlertDialog, onSelect: (String) -> Unit, tv: DiscoveredTvDevice) : this(onSelect, tv, dialog, 10)
}
