/*
 * Handles a provider dialog button: action 0 launches the open-on-TV coroutine in the panel's
 * scope, and any other action opens the stream directly; which is ignored.
 */
package app.catalog.ui

import android.content.DialogInterface
import app.catalog.WatchProviderItem
import kotlinx.coroutines.launch

class ProviderDialogClickListener(
    private val owner: StreamPanel,
    private val provider: WatchProviderItem,
    private val action: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> owner.scope.launch { owner.OpenOnTvCoroutine(provider) }
            else -> owner.openStream(provider)
        }
    }
}
