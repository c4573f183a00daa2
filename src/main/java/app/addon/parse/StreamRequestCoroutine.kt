/*
 * Requests streams for a type and item id through owner.source and returns its untyped result.
 */
package app.addon.parse

import kotlin.jvm.internal.Ref

class StreamRequestCoroutine(private val owner: AddonResponseParser, private val itemId: String, private val type: String) {
    fun fetch(): Any? = owner.source.invoke("https://watchhub.strem.io/stream/$type/$itemId.json")
}
