/*
 * Turns a two-argument device and role callback into a coroutine that calls setDeviceRole for that
 * device.
 */
package app.remote.ui

import androidx.lifecycle.lifecycleScope
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.PairedDeviceRoleInfo
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class RoleChangeHandler(
    private val activity: MainActivity,
    private val ref: Ref.ObjectRef<Any?>
) : Lambda<Any>(2), (Any?, Any?) -> Any {
    /**
     * Only the device id is taken before launching. The work runs on the activity's
     * lifecycleScope, so it is cancelled with the activity, and Unit is returned at once without
     * waiting.
     */
    override fun invoke(device: Any?, role: Any?): Any {
        val info = device as PairedDeviceRoleInfo
        val newRole = role as String
        val id = info.id
        activity.lifecycleScope.launch(
            block = { setDeviceRole(
                activity,
                id,
                newRole,
                null,
                ref,
            ) }
        )
        return Unit
    }
}
