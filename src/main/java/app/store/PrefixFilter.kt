/*
 * Acts as a function picked by kind: 0 and 1 test whether an item's id equals prefix, and any
 * other kind prefixes a string; a value of the wrong type throws ClassCastException.
 */
package app.store

import app.catalog.MovieItem
import app.catalog.ResumeItem

internal class PrefixFilter(
    private val prefix: String,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> (value as MovieItem).id == prefix
        1 -> (value as ResumeItem).movie.id == prefix
        else -> prefix + (value as String)
    }
}
