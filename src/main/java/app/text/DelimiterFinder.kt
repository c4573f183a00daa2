/*
 * Finds the first delimiter at or after a start index and returns its position and length as a
 * pair, or null when none occurs. A character array is searched with indexOfAny, giving length 1.
 * A string list uses a direct indexOf when it holds exactly one string and case matters; otherwise
 * it uses a position-by-position scan.
 */
package app.text

// kind 0: delimiters is a CharArray; any other kind: delimiters is a List<String>
internal class DelimiterFinder(
    private val ignoreCase: Boolean,
    private val kind: Int,
    private val delimiters: Any,
) : Function2<CharSequence, Int, Pair<Int, Int>?> {
    override operator fun invoke(sequence: CharSequence, startIndex: Int): Pair<Int, Int>? {
        return this.findDelimiterAt(startIndex, sequence)
    }


    private fun findDelimiterAt(startIndex: Int, input: CharSequence): Pair<Int, Int>? {
        when (this.kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val chars = this.delimiters as CharArray
                val index = input.indexOfAny(chars, startIndex, this.ignoreCase)
                // indexOfAny returns -1 when no character is found, which becomes null here.
                if (index >= 0) return index.to(1)
                return null
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val strings = this.delimiters as List<String>
                // The single-string indexOf path is taken only for a case-sensitive search with
                // one delimiter.
                val firstItem = if (this.ignoreCase || strings.size != 1) {
                    null
                } else when (strings.size) {
                    0 -> throw NoSuchElementException("List is empty.")
                    1 -> strings.get(0)
                    else -> throw IllegalArgumentException("List has more than one element.")
                }

                if (firstItem != null) {
                    val index = input.indexOf(firstItem, startIndex, false)
                    if (index >= 0) return index.to(firstItem.length)
                    return null
                }

                // A negative start is treated as 0. The scan runs through input.length inclusive,
                // so an empty delimiter can still match at the very end.
                val adjustedStart = if (startIndex < 0) 0 else startIndex
                val lastIndex = input.length
                if (input is String) {
                    for (i in adjustedStart..lastIndex) {
                        // At each position, the first list entry that matches wins, so list order
                        // breaks ties. For example, ["a", "ab"] on "abc" returns (0, 1).
                        val found = strings.firstOrNull { str ->
                            str.regionMatches(0, input, i, str.length, this.ignoreCase)
                        }
                        if (found != null) return i.to(found.length)
                    }
                } else {
                    for (i in adjustedStart..lastIndex) {
                        val found = strings.firstOrNull { str ->
                            str.regionMatches(0, input, i, str.length, this.ignoreCase)
                        }
                        if (found != null) return i.to(found.length)
                    }
                }
                // Reached only when no position in the scanned span matched any delimiter.
                return null
            }
        }
    }
}
