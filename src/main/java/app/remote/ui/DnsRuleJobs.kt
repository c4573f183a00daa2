package app.remote.ui

import android.widget.Button
import android.widget.Toast
import app.tv.remote.DnsBlockRequest
import app.tv.remote.TvApiClient
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.DisplayDomainItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/*
 * The DNS rule requests of the radar audit's domain rows and of its "Add Custom Domain Rule"
 * dialog (DialogConfirmListener kind 1). The allow side of that dialog is runAllowRule. On success
 * the cached rules are dropped (pendingRef = null) and the audit reloads them (invokeWith(.., true)).
 */

/** Adds a block rule for [domain] (POST /api/dns/block). */
suspend fun runBlockRule(
    activity: MainActivity,
    domain: String,
    pendingRef: Ref.ObjectRef<Any?>,
    refreshRef: Ref.ObjectRef<Any?>,
) {
    val result = withContext(Dispatchers.IO) { DnsBlockRequest.send(activity.remoteApp.apiClient, domain) }
    result.onSuccess {
        Toast.makeText(activity, "Added block rule for $domain", Toast.LENGTH_SHORT).show()
        pendingRef.element = null
        MainActivity.invokeWith(refreshRef, true)
    }.onFailure {
        Toast.makeText(activity, "Failed: ${it.message}", Toast.LENGTH_SHORT).show()
    }
}

/** A row's "Allow": lets [item]'s domain resolve again (POST /api/dns/allow). */
suspend fun enableDisplayDomain(
    client: TvApiClient,
    item: DisplayDomainItem,
    activity: MainActivity,
    cachedRules: Ref.ObjectRef<*>,
    loadDataImpl: Ref.ObjectRef<*>,
    button: Button,
) = applyDomainRule(client.fetchPluginStatus(item.domain), "Allowed", item, activity, cachedRules, loadDataImpl, button)

/** A row's "Block": adds a block rule for [item]'s domain (POST /api/dns/block). */
suspend fun disableDisplayDomain(
    client: TvApiClient,
    item: DisplayDomainItem,
    activity: MainActivity,
    cachedRules: Ref.ObjectRef<*>,
    loadDataImpl: Ref.ObjectRef<*>,
    button: Button,
) = applyDomainRule(withContext(Dispatchers.IO) { DnsBlockRequest.send(client, item.domain) }, "Blocked", item, activity, cachedRules, loadDataImpl, button)

private fun applyDomainRule(
    result: Result<Boolean>,
    verb: String,
    item: DisplayDomainItem,
    activity: MainActivity,
    cachedRules: Ref.ObjectRef<*>,
    loadDataImpl: Ref.ObjectRef<*>,
    button: Button,
) {
    button.isEnabled = true
    result.onSuccess {
        Toast.makeText(activity, "$verb ${item.domain}", Toast.LENGTH_SHORT).show()
        (cachedRules as Ref.ObjectRef<Any?>).element = null
        MainActivity.invokeWith(loadDataImpl, true)
    }.onFailure {
        Toast.makeText(activity, "Failed: ${it.message}", Toast.LENGTH_SHORT).show()
    }
}
