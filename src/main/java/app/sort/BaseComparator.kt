package app.sort

import app.adb.TvProcessItem
import app.catalog.CatalogStreamOption
import app.catalog.SourceType
import app.tv.remote.DiscoveredTvDevice
import com.selmelin.remote.model.TvAppItem

/**
 * The sort order a caller picks by number. 11, 12 and 13 (the discovery list jobs) put
 * ADB-ready devices first, then order by name and address. 8 (the TV process list) puts the
 * processes using the most memory first, then orders by name. 9 (the catalog's stream list) puts
 * the streams that play at once first: the Vidy embed, then direct links, then torrents; quality
 * and seeders break its ties (StreamParser.sortStreams). 7 (the TV's apps) orders by label, case aside.
 */
class BaseComparator(private val order: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (order) {
        7 -> APPS.compare(a as TvAppItem, b as TvAppItem)
        8 -> PROCESSES.compare(a as TvProcessItem, b as TvProcessItem)
        9 -> STREAMS.compare(a as CatalogStreamOption, b as CatalogStreamOption)
        11, 12, 13 -> DEVICES.compare(a as DiscoveredTvDevice, b as DiscoveredTvDevice)
        else -> throw IllegalArgumentException("No sort order $order")
    }

    private companion object {
        val STREAMS = compareBy<CatalogStreamOption> {
            when (it.streamType) {
                SourceType.VIDY -> 0
                SourceType.DIRECT_URL -> 1
                else -> 2
            }
        }
        val DEVICES = compareByDescending<DiscoveredTvDevice> { it.isAdbReady }.thenBy { it.name }.thenBy { it.ip }
        val APPS = compareBy<TvAppItem, String>(String.CASE_INSENSITIVE_ORDER) { it.label }.thenBy { it.packageName }
        val PROCESSES = compareByDescending<TvProcessItem> { memoryKb(it.memory) }.thenBy { it.name }

        /** "200 MB" gives 204800, "512 KB" gives 512; text that is not a number counts as 0. */
        fun memoryKb(memory: String): Long {
            val amount = memory.substringBefore(' ').toLongOrNull() ?: 0L
            return if (memory.endsWith("MB")) amount * 1024 else amount
        }
    }
}
