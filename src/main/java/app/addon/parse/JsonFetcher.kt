/*
 * Wraps HTTP JSON fetching and two EpisodeItem field reads as function values chosen by kind.
 * Kinds 0 and 3 fetch a URL with an 8 s or 15 s timeout and return the body text or null, while
 * kinds 1 and 2 return an episode's season or episode. The companion holds one shared instance per
 * kind, and every fetch first passes through addonBase.
 */
package app.addon.parse

import app.catalog.EpisodeItem
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class JsonFetcher(private val kind: Int) : Function1<Any?, Any?> {

    fun fetchJson(addonUrl: String): String? {
        val url = addonBase(addonUrl)
        val timeout = if (kind == 0) 8000 else 15000
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "SelmeLin-Remote/1.0")
            connection.setRequestProperty("Accept", "application/json")
            val responseCode = connection.responseCode
            // A non-2xx status or any exception, such as a timeout or malformed URL, gives null,
            // so callers can't tell these failures apart.
            if (responseCode !in 200..299) {
                null
            } else {
                BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            }
        } catch (exception: Exception) {
            null
        }
    }

    override fun invoke(value: Any?): Any? =
        when (kind) {
            0 -> fetchJson(value as String)
            1 -> (value as EpisodeItem).season
            2 -> (value as EpisodeItem).episode
            else -> fetchJson(value as String)
        }

    companion object {
        /**
         * An addon host's setting: the system property "selmelin.addon.<host>", a base URL, stands for
         * "https://<host>" in [url] (a stand-in's address in tests); unset, the URL is left as it is.
         */
        fun addonBase(url: String): String {
            val host = url.removePrefix("https://").substringBefore('/')
            val base = System.getProperty("selmelin.addon.$host") ?: return url
            return base + url.removePrefix("https://$host")
        }

        val shortTimeoutFetcher = JsonFetcher(0)
        val firstIntGetter = JsonFetcher(1)
        val secondIntGetter = JsonFetcher(2)
        val longTimeoutFetcher = JsonFetcher(3)
    }
}
