package app.update

import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.util.Collections
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Runs stubs/GitHubServer.java on a free port of 127.0.0.1 over a copy of src/test/resources/github ([data]: a test
 * may change it, as a maintainer publishes or deletes a release), trusts the stand-in's certificate in this JVM and
 * points the app's GitHub hosts at it (GitHubHosts' system property); keeps the lines it prints.
 */
class GitHubStandIn {
    val data: File = Files.createTempDirectory("github-data").toFile().also { File("src/test/resources/github").copyRecursively(it, true) }
    private val keystore = File("target/github-standin.p12")
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/GitHubServer.java",
        "--port", "0", "--data", data.path, "--keystore", keystore.path,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val port: Int

    init {
        val out = process.inputStream.bufferedReader()
        port = out.readLine().substringAfterLast(':').toInt()
        Thread { out.forEachLine { log.add(it) } }.apply { isDaemon = true }.start()
        val trusted = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, "changeit".toCharArray()) } }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        val tls = SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
        SSLContext.setDefault(tls)
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        System.setProperty("selmelin.github.base", "https://127.0.0.1:$port")
    }

    /** Takes a release of the phone app's repository off the stand-in. */
    fun deleteRelease(tag: String) = File(data, "repos/example-owner/example-releases/releases/$tag").deleteRecursively()

    /** The first printed line that [match] accepts, waiting up to [timeoutMs] for it; null if none came. */
    fun awaitLine(timeoutMs: Long = 5000, match: (String) -> Boolean): String? {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            synchronized(log) { log.firstOrNull(match) }?.let { return it }
            if (System.currentTimeMillis() > end) return null
            Thread.sleep(20)
        }
    }

    fun stop() {
        process.destroy()
        System.clearProperty("selmelin.github.base")
        data.deleteRecursively()
    }
}
