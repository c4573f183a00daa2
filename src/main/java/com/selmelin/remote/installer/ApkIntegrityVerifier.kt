/*
 * Checks an APK file by running cheap checks in order (existence, readability, minimum size, ZIP
 * header), then hashing it with SHA-256 and, if an expected hash is given, comparing the two.
 * verify stops at the first failure and returns a VerificationResult holding an error message.
 * calculateSha256 streams the file and can also be called on its own. The object holds no mutable
 * state, so calls do not depend on each other.
 */
package com.selmelin.remote.installer

import app.download.VerificationResult
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object ApkIntegrityVerifier {

    /**
     * verify rejects files shorter than this before reading them: a 1023-byte file fails and a
     * 1024-byte file passes this check.
     */
    private const val MIN_APK_SIZE_BYTES: Long = 1024
    private val ZIP_MAGIC_BYTES = byteArrayOf(0x50, 0x4B, 0x03, 0x04)

    /** VerificationResult is Java, so the named arguments below go to it through this function. */
    private fun VerificationResult(computedSha256: String, errorMessage: String?, isValid: Boolean) =
        app.download.VerificationResult(computedSha256, errorMessage, isValid)

    fun calculateSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(16384) // 16KB buffer
        FileInputStream(file).use { fis ->
            var bytesRead = fis.read(buffer)
            // read returns -1 only at end of stream, and passing bytesRead to update keeps a short
            // final chunk from hashing stale bytes left in the buffer.
            while (bytesRead != -1) {
                digest.update(buffer, 0, bytesRead)
                bytesRead = fis.read(buffer)
            }
        }
        val hashBytes = digest.digest()
        val sb = StringBuilder(hashBytes.size * 2)
        for (b in hashBytes) {
            // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64
            // characters; negative bytes format by their low eight bits, so -1 becomes ff.
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

    /**
     * Every error result has an empty computedSha256 except a checksum mismatch; when
     * expectedSha256 is null or blank, a file that passes the other checks is valid and the caller
     * just gets its hash.
     */
    fun verify(apkFile: File, expectedSha256: String? = null): VerificationResult {
        if (!apkFile.exists()) {
            return VerificationResult(
                computedSha256 = "",
                errorMessage = "APK file does not exist: ${apkFile.absolutePath}",
                isValid = false
            )
        }
        if (!apkFile.canRead()) {
            return VerificationResult(
                computedSha256 = "",
                errorMessage = "APK file cannot be read: ${apkFile.absolutePath}",
                isValid = false
            )
        }

        val fileSize = apkFile.length()
        if (fileSize < MIN_APK_SIZE_BYTES) {
            return VerificationResult(
                computedSha256 = "",
                errorMessage = "APK file is too small or truncated ($fileSize bytes, minimum is $MIN_APK_SIZE_BYTES bytes)",
                isValid = false
            )
        }

        // APK signature check (ZIP magic bytes 50 4B 03 04)
        try {
            FileInputStream(apkFile).use { fis ->
                val header = ByteArray(ZIP_MAGIC_BYTES.size)
                val read = fis.read(header)
                // A single read can return fewer than four bytes or -1, and both count as a bad
                // header; returning inside use still closes the stream.
                if (read < ZIP_MAGIC_BYTES.size || !header.contentEquals(ZIP_MAGIC_BYTES)) {
                    return VerificationResult(
                        computedSha256 = "",
                        errorMessage = "Invalid APK header signature. File is not a valid APK/ZIP package.",
                        isValid = false
                    )
                }
            }
        } catch (e: Exception) {
            return VerificationResult(
                computedSha256 = "",
                errorMessage = "Failed to inspect APK file header: ${e.message}",
                isValid = false
            )
        }

        val computed = try {
            calculateSha256(apkFile)
        } catch (e: Exception) {
            return VerificationResult(
                computedSha256 = "",
                errorMessage = "Failed to compute SHA-256 for APK: ${e.message}",
                isValid = false
            )
        }

        if (!expectedSha256.isNullOrBlank()) {
            // The expected hash is trimmed and compared ignoring case, so an uppercase value with
            // trailing spaces still matches the lowercase computed hash.
            if (!computed.equals(expectedSha256.trim(), ignoreCase = true)) {
                return VerificationResult(
                    computedSha256 = computed,
                    errorMessage = "APK checksum mismatch. Expected: $expectedSha256, computed: $computed",
                    isValid = false
                )
            }
        }

        return VerificationResult(
            computedSha256 = computed,
            errorMessage = null,
            isValid = true
        )
    }
}
