package app.remote.ui

import app.download.ApkDownloader
import app.download.GitHubApkResolver2

/**
 * Creates the value for [kind]: [Unit], a new [ApkDownloader] or a new [GitHubApkResolver2].
 */
internal class ProviderFactory(private val kind: Int) : () -> Any {
    companion object {
        val UNIT = ProviderFactory(0)
        val DOWNLOADER = ProviderFactory(1)
        val RESOLVER = ProviderFactory(2)
    }

    /**
     * Every kind other than 0 or 1 yields a resolver. Each call creates a new instance.
     */
    override fun invoke(): Any = when (kind) {
        0 -> Unit
        1 -> ApkDownloader()
        else -> GitHubApkResolver2()
    }
}
