package app.update

import android.content.pm.PackageManager

/** Flags for PackageManager.getPackageInfo's flags-object overload (API 33+). */
object PackageInfoFlagsCompat {
    /** No extra package information: the same as the int overload's 0. */
    @JvmStatic
    fun defaultFlags(): PackageManager.PackageInfoFlags = PackageManager.PackageInfoFlags.of(0)
}
