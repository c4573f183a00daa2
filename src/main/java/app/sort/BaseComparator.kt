package app.sort

import app.tv.remote.DiscoveredTvDevice

/**
 * The sort order a caller picks by number. 11, 12 and 13 (the discovery list jobs) put
 * ADB-ready devices first, then order by name and address.
 */
class BaseComparator(private val order: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (order) {
        11, 12, 13 -> DEVICES.compare(a as DiscoveredTvDevice, b as DiscoveredTvDevice)
        else -> throw IllegalArgumentException("No sort order $order")
    }

    private companion object {
        val DEVICES = compareByDescending<DiscoveredTvDevice> { it.isAdbReady }.thenBy { it.name }.thenBy { it.ip }
    }
}
