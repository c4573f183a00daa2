/*
 * Handles the confirm button of three input dialogs, chosen by kind. Kinds 0 and 1 read a package
 * name and launch runAllowRule or runBlockRule on the activity's lifecycle scope, passing along
 * two shared reference holders. Any other kind reads a new PIN and a current PIN and launches the
 * save. The private constructor stores both extras untyped and onClick casts them back by kind, so
 * each public constructor must pair kind with matching extra types.
 */
package app.remote.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class DialogConfirmListener private constructor(
    val kind: Int,
    val input: EditText,
    val activity: MainActivity,
    val firstExtra: Any,
    val secondExtra: Any
) : DialogInterface.OnClickListener {

    /**
     * Always produces kind 2, so clicks go to the PIN branch. The current-PIN field travels as
     * firstExtra and the callback as secondExtra.
     */
    constructor(
        newPinInput: EditText,
        currentPinInput: EditText,
        activity: MainActivity,
        onPinSaved: DeferredAction
    ) : this(2, newPinInput, activity, currentPinInput, onPinSaved)

    /**
     * Used for kinds 0 and 1. A kind outside those falls into the PIN branch, whose casts expect
     * an EditText as the first extra.
     */
    constructor(
        input: EditText,
        activity: MainActivity,
        cachedRules: Ref.ObjectRef<*>,
        loadDataImpl: Ref.ObjectRef<*>,
        kind: Int
    ) : this(kind, input, activity, cachedRules, loadDataImpl)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val cachedRules = firstExtra as Ref.ObjectRef<Any?>
                val loadDataImpl = secondExtra as Ref.ObjectRef<Any?>
                val pkg = input.text.toString().trim()
                // Blank or whitespace-only input launches nothing.
                if (pkg.isNotEmpty()) {
                    activity.lifecycleScope
                        .launch { runAllowRule(activity, pkg, cachedRules, loadDataImpl) }
                }
            }

            1 -> {
                val cachedRules = firstExtra as Ref.ObjectRef<Any?>
                val loadDataImpl = secondExtra as Ref.ObjectRef<Any?>
                val pkg = input.text.toString().trim()
                if (pkg.isNotEmpty()) {
                    activity.lifecycleScope
                        .launch(
                            block = { runBlockRule(
                                activity,
                                pkg,
                                cachedRules,
                                loadDataImpl,
                            ) }
                        )
                }
            }

            else -> {
                val text = firstExtra as EditText
                val onPinSaved = secondExtra as () -> Unit
                val validPin = input.text.toString().trim()
                val oldPinStr = text.text.toString().trim()
                // An empty current-PIN field is passed on as null rather than as an empty string.
                val oldPin = if (oldPinStr.length > 0) oldPinStr else null
                // Checked after trimming, so " 12 " gives length 2 and is rejected with a toast
                // before any coroutine starts. Only the character count is checked.
                if (validPin.length < 4) {
                    Toast.makeText(activity, "PIN must be at least 4 digits", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // The save runs in lifecycleScope, so it is tied to the activity's lifecycle.
                activity.lifecycleScope
                    .launch { SavePinAction(activity, validPin, oldPin, onPinSaved) }
            }
        }
    }
}
