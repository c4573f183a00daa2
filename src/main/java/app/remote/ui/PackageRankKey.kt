package app.remote.ui

import com.selmelin.remote.model.TvAppItem

/**
 * Ranks apps by their value in packageFrames. A lower value sorts earlier in an ascending sort.
 */
class PackageRankKey(private val packageFrames: Map<String, Int>) : (TvAppItem) -> Comparable<*> {
    // Packages missing from the map sort last
    fun sortKey(item: TvAppItem): Int = packageFrames[item.packageName] ?: Int.MAX_VALUE

    override fun invoke(item: TvAppItem): Comparable<*> = sortKey(item)
}
