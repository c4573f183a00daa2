/*
 * Loads a standby report for an open dialog and fills its views. A shared running flag keeps loads
 * from overlapping. DNS rules are cached in a shared box and refetched only on demand, and the
 * report comes from one of two API calls chosen by fullReport. While the dialog is still showing,
 * the report is stored, bound to the status views, used to update the lifetime blocked counter,
 * and turned into domain items. Those items replace the shared list, and the rows are re-rendered,
 * only when a compared field differs.
 */
package app.remote.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as Dialog2
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.model.DisplayDomainItem
import com.selmelin.remote.model.DnsRulesResponse
import java.text.NumberFormat
import kotlin.jvm.internal.Ref

class StandbyReportLoader(
    private val running: Ref.BooleanRef,
    private val activity: MainActivity,
    private val refreshAll: Boolean,
    private val dnsRules: Ref.ObjectRef<Any?>,
    private val fullReport: Boolean,
    private val dialog: Dialog2,
    private val reportHolder: Ref.ObjectRef<Any?>,
    private val deviceSerial: Ref.ObjectRef<Any?>,
    private val domains: Ref.ObjectRef<Any?>,
    private val labelView: TextView,
    private val panel: View,
    private val pingsView: TextView,
    private val dnsView: TextView,
    private val uptimeView: TextView,
    private val powerView: TextView,
    private val screenView: TextView,
    private val volumeView: TextView,
    private val inputView: TextView,
    private val mediaView: TextView,
    private val domainList: LinearLayout,
    private val domainCount: TextView,
    private val sortState: Ref.ObjectRef<Any?>,
    private val filterState: Ref.ObjectRef<Any?>,
) {
    suspend fun load() {
        // Only one load runs at a time
        if (running.element) return
        // The flag is set before any suspension, so a second call arriving while this one waits
        // sees it and returns.
        running.element = true
        try {
            val app = activity.application as? RemoteApp
                ?: MediaHubUtils.getAppInstance()
            val api = app.apiClient

            // DNS rules are fetched only when forced or not loaded yet
            if (refreshAll || dnsRules.element == null) {
                val rulesResult = api.disconnectClient()
                // A failed fetch stores null, so the next load retries it even without refreshAll.
                dnsRules.element = rulesResult.getOrNull()
            }

            val result = if (fullReport) {
                api.fetchClientInfo()
            } else {
                api.resetPairing()
            }

            val report = result.getOrNull()
            // If the dialog was closed during the fetch, the bind is skipped, which leaves the
            // shared report and the dialog's views untouched.
            if (report != null && dialog.isShowing) {
                reportHolder.element = report
                MainActivity.bindStandbyReport(
                    activity = activity,
                    fullReport = fullReport,
                    labelView = labelView,
                    panel = panel,
                    pingsView = pingsView,
                    dnsView = dnsView,
                    uptimeView = uptimeView,
                    powerView = powerView,
                    screenView = screenView,
                    volumeView = volumeView,
                    inputView = inputView,
                    mediaView = mediaView,
                    report = report,
                )

                // A count of zero leaves whatever text the counter view already has. Larger counts
                // are grouped for the default locale, so 12345 shows as 12,345 in an English
                // locale.
                if (report.lifetimeBlockedCount > 0L) {
                    val fmt = NumberFormat.getIntegerInstance().format(report.lifetimeBlockedCount)
                    val textView = activity.findViewById<TextView>(R.id.tvLifetimeBlockedCount)
                    textView?.text = "\uD83D\uDEE1\uFE0F $fmt tracking & mic pings blocked lifetime"
                }

                val newItems = MainActivity.buildDomainItems(report, dnsRules.element as DnsRulesResponse?, deviceSerial.element as String?)

                // Rows are re-rendered only when the domain list actually changed
                var unchanged = newItems.size == (domains.element as List<DisplayDomainItem>).size
                // Equal sizes alone are not enough. For example, old and new lists of three items
                // where only the second item's queryCount went from 4 to 5 fail this check at i =
                // 1 and trigger a re-render.
                if (unchanged) {
                    for (i in newItems.indices) {
                        val a = newItems[i]
                        val b = (domains.element as List<DisplayDomainItem>)[i]
                        if (a.domain != b.domain ||
                            a.queryCount != b.queryCount ||
                            a.wasBlocked != b.wasBlocked ||
                            a.lastSeenMs != b.lastSeenMs ||
                            a.isCustomAllowed != b.isCustomAllowed ||
                            a.isCustomBlocked != b.isCustomBlocked
                        ) {
                            unchanged = false
                            break
                        }
                    }
                }

                if (!unchanged) {
                    // The new list replaces the shared one before rendering, since
                    // renderDomainRows reads the items from that box.
                    domains.element = newItems
                    MainActivity.renderDomainRows(
                        container = domainList,
                        summary = domainCount,
                        activity = activity,
                        items = domains,
                        query = sortState,
                        sortOrder = deviceSerial,
                        domainFilter = dnsRules,
                        statusFilter = filterState,
                        showBlockedOnly = fullReport,
                    )
                }
            }
        } catch (e: Exception) {
        } finally {
            // The flag is cleared in finally so that an exception, caught and ignored above,
            // cannot leave it stuck and block every later load.
            running.element = false
        }
    }
}
