/*
 * Lazily walks the input, yielding the range before each delimiter match and then the tail after
 * the last match. nextState is -1 when nothing is computed yet, 1 when a range is ready and 0 when
 * exhausted. This lets hasNext and next share calculateNext.
 */
package app.text

internal class DelimitedRangeIterator(private val ranges: DelimitedRanges) : MutableIterator<IntRange> {
    private var nextState = -1
    private var nextRange: IntRange? = null
    private var nextIndex = 0
    private var startIndex = 0
    private var counter = 0

    fun calculateNext() {
        // A negative nextIndex means the tail range was already produced.
        if (nextIndex < 0) {
            nextState = 0
            nextRange = null
            return
        }

        val currentLimit = ranges.limit
        val currentInput = ranges.input

        // With a limit n > 0, the n-th range takes the rest of the input, so at most n ranges come
        // out. For example, a limit of 1 yields a single range starting at startIndex.
        if ((currentLimit > 0 && ++counter >= currentLimit) || nextIndex > currentInput.length) {
            nextRange = IntRange(startIndex, StringUtils.lastIndex(currentInput))
            nextIndex = -1
        } else {
            val match = ranges.getNextMatch.invoke(currentInput, nextIndex)
            if (match == null) {
                nextRange = IntRange(startIndex, StringUtils.lastIndex(currentInput))
                nextIndex = -1
            } else {
                val index = match.component1()
                val len = match.component2()
                // An index of Int.MIN_VALUE gives an empty range instead of computing index - 1,
                // which would overflow.
                nextRange = if (index <= Integer.MIN_VALUE) IntRange.EMPTY else IntRange(startIndex, index - 1)
                startIndex = index + len
                // A zero-length match would be found again at the same index forever. The search
                // therefore resumes one character later, while the next range still begins at
                // startIndex.
                nextIndex = startIndex + (if (len == 0) 1 else 0)
            }
        }
        nextState = 1
    }

    override fun hasNext(): Boolean {
        if (this.nextState == -1) {
            calculateNext()
        }
        return this.nextState == 1
    }

    override fun next(): IntRange {
        if (this.nextState == -1) {
            calculateNext()
        }
        if (this.nextState != 0) {
            val result = nextRange!!
            this.nextRange = null
            // Resetting to -1 makes the following hasNext or next compute a fresh range.
            this.nextState = -1
            return result
        } else {
            throw NoSuchElementException()
        }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    /**
     * Runs after the field initializers above and clamps the start into 0..length, so -3 becomes
     * 0.
     */
    init {
        val inputLen = ranges.input.length
        this.startIndex = ranges.startIndex.coerceIn(0, inputLen)
        this.nextIndex = this.startIndex
    }
}
