package app.update

import app.tv.remote.StandInProcess
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Runs stubs/GitHubServer.java on a free port of 127.0.0.1 over a copy of src/test/resources/github ([data]: a test
 * may change it, as a maintainer publishes or deletes a release), trusts the stand-in's certificate in this JVM and
 * points the app's GitHub hosts at it (GitHubHosts' system property).
 */
class GitHubStandIn private constructor(val data: File, private val keystore: File) :
    StandInProcess("GitHubServer", 0, "--data", data.path, "--keystore", keystore.path) {
    constructor() : this(
        Files.createTempDirectory("github-data").toFile().also { File("src/test/resources/github").copyRecursively(it, true) },
        File("target/github-standin.p12"),
    )

    init {
        val trusted = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, "changeit".toCharArray()) } }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        val tls = SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
        SSLContext.setDefault(tls)
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        System.setProperty("selmelin.github.base", "https://127.0.0.1:$port")
    }

    /** Takes a release of the phone app's repository off the stand-in. */
    fun deleteRelease(tag: String) = File(data, "repos/example-owner/example-releases/releases/$tag").deleteRecursively()

    override fun stop() {
        super.stop()
        System.clearProperty("selmelin.github.base")
        data.deleteRecursively()
    }
}
