package app.bridge

/** Stands in for androidx.core's private InputContentInfoCompat.InputContentInfoCompatImpl (MultiHolder kind 6). */
interface InputContentInfoImpl {
    fun getSourceUri(): android.net.Uri?
    fun getUri(): android.net.Uri?
    fun getDescription(): android.content.ClipDescription?
    fun getExtra(): Any?
    fun release()
}
