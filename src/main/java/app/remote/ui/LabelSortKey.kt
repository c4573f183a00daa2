package app.remote.ui

import com.selmelin.remote.model.TvAppItem

class LabelSortKey : (TvAppItem) -> Comparable<*> {
    /**
     * Lowercased so the sort ignores case, e.g. "apple" sorts before "Banana".
     */
    fun sortKey(item: TvAppItem): String = item.label.lowercase()

    override fun invoke(item: TvAppItem): Comparable<*> = sortKey(item)
}

/** Boolean callback that does nothing with the value it gets. */
val noOpBooleanCallback: (Boolean) -> Unit = { }
