package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import androidx.lifecycle.lifecycleScope

/**
 * PIN-entry handler that retries [EpisodeSleepSetter] (mode 0) or
 * [ScreenTimerSetter] (any other mode) with the PIN, depending on the [mode] argument.
 */
internal class SleepTimerPinHandler(
    private val amount: Int,
    private val activity: MainActivity,
    private val onDone: Any?,
    private val mode: Int,
) : (String) -> Unit {
    /**
     * Returns at once without waiting. Each entry launches its own coroutine in the activity
     * scope, so quick repeated entries run at the same time.
     */
    override fun invoke(enteredPin: String) {
        when (mode) {
            0 -> activity.lifecycleScope.launch(
                block = { EpisodeSleepSetter(activity, amount, enteredPin, onDone as Ref.ObjectRef<*>) },
            )

            else -> activity.lifecycleScope.launch(
                block = { ScreenTimerSetter(activity, amount, enteredPin, onDone as () -> Unit) },
            )
        }
    }
}
