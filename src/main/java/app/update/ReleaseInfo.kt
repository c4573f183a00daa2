package app.update

/**
 * One phone-app release found on the releases endpoint, as LatestReleaseFetcher and
 * RollbackReleaseFetcher build it: its tag, the version without a leading "v", title, notes and
 * the chosen .apk asset.
 */
data class ReleaseInfo(
    val tagName: String,
    val version: String,
    val name: String,
    val body: String,
    val apkUrl: String,
    val apkFileName: String,
    val apkSize: Long,
    val isExperimental: Boolean,
    val isRollback: Boolean
) {
    /** The release notes ([body]), under the name the dialogs read. */
    val notes: String get() = body

    /** The asset's size in bytes ([apkSize]); 0 when the endpoint gave none. */
    val sizeBytes: Long get() = apkSize

    /** The asset's download URL ([apkUrl]). */
    val url: String get() = apkUrl
}
