package app.update

/**
 * GitHub's hosts where the app builds its URLs: the REST API and raw committed files. The system property
 * `selmelin.github.base` (a base URL such as https://127.0.0.1:8443, e.g. the stand-in stubs/GitHubServer.java)
 * replaces both, the raw files then under `<base>/raw`; unset, they are GitHub's own.
 */
object GitHubHosts {
    private fun base(): String? = System.getProperty("selmelin.github.base")?.trimEnd('/')?.ifEmpty { null }

    /** https://api.github.com, or the set base. */
    @JvmStatic val api: String get() = base() ?: "https://api.github.com"

    /** https://raw.githubusercontent.com, or the set base's /raw. */
    @JvmStatic val raw: String get() = base()?.let { "$it/raw" } ?: "https://raw.githubusercontent.com"
}
