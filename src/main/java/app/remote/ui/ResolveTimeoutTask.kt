package app.remote.ui

import com.selmelin.remote.MainActivity

/**
 * Posted by SendCommandAction when the TV answers 403 to a gated command: shows what the feature
 * needs. The last argument is the decompiled lambda's selector; kind 1 is this body.
 */
class ResolveTimeoutTask(
    private val activity: MainActivity,
    private val featureName: String,
    private val tier: String,
    @Suppress("UNUSED_PARAMETER") variant: Int,
) : Runnable {
    override fun run() = activity.requireFeature(featureName, tier)
}
