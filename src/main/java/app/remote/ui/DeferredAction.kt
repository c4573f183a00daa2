package app.remote.ui

import android.net.Uri
import com.selmelin.remote.hub.MediaHubService
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class DeferredAction(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Mark as handled, then run the stored callback
        0 -> { (first as Ref.BooleanRef).element = true; (second as Ref.ObjectRef<() -> Any?>).element.invoke(); Unit }
        else -> (first as MediaHubService).contentResolver.openInputStream(second as Uri)
    }
}
