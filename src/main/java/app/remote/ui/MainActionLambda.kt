package app.remote.ui

import com.selmelin.remote.MainActivity

/** "openUpcoming": shows the upcoming-features panel (ActionClickListener3, MainLongClickListener's other kinds). */
class MainActionLambda(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.showUpcomingFeatures()
}
