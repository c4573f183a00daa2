/*
 * Downloads the model database with a busy flag and conditional HTTP validators, and turns each
 * outcome into an UpdateState. execute sets the store's stateFlow flag, calls fetch and clears the
 * flag in finally, so a call that arrives while the flag is set gets an ErrorState and sends no
 * request. fetch sends the saved ETag and Last-Modified values unless forceCheck is set, and on a
 * 200 response with a usable payload it replaces the live file, the in-memory database and the
 * saved validators.
 */
package app.dbupdate

import app.update.GitHubHosts
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

class DatabaseUpdateTask(
    private val cache: ProfileDatabaseStore,
    private val forceCheck: Boolean
) {
    suspend fun execute(): UpdateState {
        if (cache.stateFlow.value) {
            return ErrorState("Check already in progress")
        }

        cache.stateFlow.value = true
        try {
            return fetch()
        } catch (e: Exception) {
            // Any exception from fetch, including ones from parsing or writing the file, becomes
            // an ErrorState, with a fixed text when the message is null.
            Log.e("CleanYourTvDb", "Failed to check for CleanYourTV updates: ${e.message}", e)
            return ErrorState(e.message ?: "Update check failed")
        } finally {
            cache.stateFlow.value = false
        }
    }

    private fun fetch(): UpdateState {
        val url = URL("${GitHubHosts.raw}/example-user/cleanyourtv/main/models.json")
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.requestMethod = "GET"

        // Conditional request unless the check is forced
        if (!forceCheck) {
            val etag = cache.prefs.getString("db_etag", null)
            if (!etag.isNullOrEmpty()) {
                connection.setRequestProperty("If-None-Match", etag)
            }

            val lastModified = cache.prefs.getString("db_last_modified", null)
            if (!lastModified.isNullOrEmpty()) {
                connection.setRequestProperty("If-Modified-Since", lastModified)
            }
        }

        // If no status code can be read, fetch returns early, so db_last_checked is only written
        // once the server has answered.
        val code = try {
            connection.responseCode
        } catch (e: Exception) {
            return ErrorState("Network error: ${e.localizedMessage ?: "Connection failed"}")
        }

        cache.prefs.edit()
            .putLong("db_last_checked", System.currentTimeMillis())
            .apply()

        // A 304 can come back only for a conditional request, so it is not expected when
        // forceCheck is true or when no validators were saved.
        if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Log.i("CleanYourTvDb", "CleanYourTV database is up to date (304 Not Modified).")
            return UpToDateState.instance
        }

        if (code == HttpURLConnection.HTTP_OK) {
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val database = cache.parseDatabase(body)
            // A null parse result or a database with no profiles leaves the file, the in-memory
            // database and the validators unchanged.
            if (database != null && database.profiles.isNotEmpty()) {
                cache.liveFile.writeText(body, Charsets.UTF_8)
                cache.database = database

                // The validators are saved after the new body is on disk, so a later 304 refers to
                // content that is already stored.
                val etag = connection.getHeaderField("ETag")
                val lastModified = connection.getHeaderField("Last-Modified")
                cache.prefs.edit()
                    .putString("db_etag", etag)
                    .putString("db_last_modified", lastModified)
                    .apply()

                Log.i(
                    "CleanYourTvDb",
                    "Successfully updated CleanYourTV database to v${database.version} (${database.totalModels} models)"
                )
                return UpdatedState(database.version, database.totalModels)
            }
            return ErrorState("Downloaded payload was invalid or empty")
        }

        // Any other status, such as 404 or 500, keeps the previous data.
        return ErrorState("Server returned HTTP $code")
    }
}
