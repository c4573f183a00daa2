/*
 * Shows an opening toast and sends the launch-app action from an IO thread. It then toasts
 * success, or falls back to opening the provider's stream when the result is a failure.
 */
package app.catalog.ui

import android.widget.Toast
import app.catalog.WatchProviderItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamPanel.OpenOnTvCoroutine(provider: WatchProviderItem) {
    Toast.makeText(context, "Opening " + provider.name + " on TV...", Toast.LENGTH_SHORT).show()
    val result = withContext(Dispatchers.IO) { LaunchAppCoroutine(provider) }
    if (result.isSuccess) {
        Toast.makeText(context, "Launched " + provider.name + " on TV", Toast.LENGTH_SHORT).show()
    } else {
        openStream(provider)
    }
}
