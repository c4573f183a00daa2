/*
 * Each call returns a fresh in-memory input stream over the same fixed bytes.
 */
package app.media

import java.io.ByteArrayInputStream

class ByteStreamSupplier(private val kind: Int, private val bytes: ByteArray) : () -> Any? {
    override operator fun invoke(): Any = ByteArrayInputStream(bytes)
}
