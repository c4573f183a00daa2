/*
 * Asks the stream source to send a LAUNCH_APP remote action carrying the provider's package and
 * name.
 */
package app.catalog.ui

import app.catalog.WatchProviderItem

internal suspend fun StreamPanel.LaunchAppCoroutine(provider: WatchProviderItem): Result<Any?> =
    streamSource.sendRemoteAction("LAUNCH_APP", mapOf(
        Pair("package", provider.packageName),
        Pair("app", provider.name)
    ))
