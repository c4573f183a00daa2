/*
 * A single View.OnClickListener serves many unrelated buttons. The constructor's kind picks a
 * branch in onClick, and that branch casts target and payload to the types it expects. A caller
 * must pass a matching kind, target and payload, or the click fails with a ClassCastException.
 * Most branches forward to methods of the activity, adapter or panel they were given, and add
 * click feedback, toasts or small visibility and selection changes.
 */
package app.remote.ui

import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.audio.AudioRouteState
import app.catalog.ui.ProviderDialogClickListener
import app.tv.remote.DiscoveredTv
import app.tvinput.OpenInputs
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.model.BackgroundAppInfo
import com.selmelin.remote.model.TvAppItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClickDispatcher(
            val kind: Int,
            val target: Any,
            val payload: Any?
        ) : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                when (kind) {
                    0 -> {
                        val a = target as MainActivity
                        // The payload is nullable here, so a null switch makes the click give
                        // feedback only.
                        val swAmp = payload as androidx.appcompat.widget.SwitchCompat?
                        
                        MainActivity.performClickFeedback(a)
                        swAmp?.toggle()
                    }
                    1 -> {
                        val a = target as MainActivity
                        val mode = payload as AudioRouteState
                        
                        a.performClickHaptic()
                        val router = a.mobileAudioRouter
                        // The mode is written to the observable state and persisted by name before
                        // the virtualizer and the status are refreshed, so both refreshes run
                        // after the mode is stored.
                        router.spatialEffects.modeState.value = mode
                        router.spatialEffects.authStore.setSpatialSurroundMode(mode.name)
                        router.spatialEffects.updateVirtualizerEnabled()
                        router.spatialEffects.updateStatus()
                        Log.i(router.spatialEffects.TAG, "Spatial Surround Mode set to: ${mode.name}")
        
                        // Any mode other than STEREO turns surround on if it is off. Choosing
                        // STEREO leaves the enabled flag as it is.
                        if (mode != AudioRouteState.STEREO) {
                            if (!a.mobileAudioRouter.spatialEffects.enabledState.value) {
                                a.mobileAudioRouter.spatialEffects.setSurroundEnabled(true)
                            }
                        }
        
                        // The UI is refreshed with the enabled value read after the possible
                        // switch-on above.
                        a.updateSurroundUi(a.mobileAudioRouter.spatialEffects.enabledState.value, mode)
                    }
                    2 -> {
                        val a = target as MainActivity
                        val appItem = payload as TvAppItem
                        
                        MainActivity.performClickFeedback(a)
                        // Only child remotes are checked. A package in the cached blocked list
                        // stops the launch before any key is sent.
                        if (a.remoteApp.authStore.isChildRemote &&
                            a.remoteApp.authStore.getCachedBlockedApps().contains(appItem.packageName)
                        ) {
                            Toast.makeText(a, "🔒 Blocked: ${appItem.label} is restricted by Parent Remote", Toast.LENGTH_SHORT).show()
                            return
                        }
                        Toast.makeText(a, "Launching ${appItem.label}...", Toast.LENGTH_SHORT).show()
                        // The package name is sent under both the "package" and "app" keys.
                        a.sendRemoteKey("LAUNCH_APP", mapOf("package" to appItem.packageName, "app" to appItem.packageName))
        
                        // Switch the actions to the platform matching the launched app
                        val matchedPlatform = MediaHubUtils.detectStreamingService("", appItem.packageName, appItem.label)
                        // Actions are rebuilt only when the detected platform differs from
                        // adapterHolder. The holder is then updated, so repeat launches of the
                        // same service skip the rebuild.
                        if (matchedPlatform != a.adapterHolder) {
                            a.updateActionsForPlatform(matchedPlatform, appItem.label)
                            a.adapterHolder = matchedPlatform
                        }
                    }
                    3 -> {
                        val cb = target as android.widget.CheckBox
                        val ref = payload as Ref.ObjectRef<app.remote.adapter.BackgroundAppAdapter>
                        // The checkbox state is copied to every item, e.g. ticking it marks all
                        // rows selected and unticking clears them all.
                        val checked = cb.isChecked
                        // The adapter reference must be set before this listener fires; an unset
                        // element throws.
                        val appsAdapter = ref.element
                            ?: throw UninitializedPropertyAccessException("lateinit property appsAdapter has not been initialized")
                        for (info in appsAdapter.items) {
                            info.isSelected = checked
                        }
                        appsAdapter.notifyDataSetChanged()
                        // The row-click handler is called once after the bulk change rather than
                        // once per item.
                        appsAdapter.onRowClick()
                    }
                    4 -> {
                        val a = target as MainActivity
                        val url2 = payload as String
                        
                        MainActivity.performClickFeedback(a)
                        try {
                            a.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url2)))
                        } catch (e: Exception) {
                            Toast.makeText(a, "Could not open browser: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    5 -> {
                        val a = target as MainActivity
                        val codeInput = payload as android.widget.LinearLayout
                        
                        MainActivity.performClickFeedback(a)
                        // The unlock work runs in the activity's lifecycle scope, so it is tied to
                        // that activity's lifecycle.
                        a.lifecycleScope.launch { UnlockTvAction(a, codeInput).run() }
                    }
                    6 -> {
                        val expandableContent = target as android.view.View
                        val toggleBtn = payload as android.widget.TextView
                        
                        // Toggles between VISIBLE and GONE. Any other state, including INVISIBLE,
                        // is treated as hidden and expands.
                        if (expandableContent.visibility == android.view.View.VISIBLE) {
                            expandableContent.visibility = android.view.View.GONE
                            toggleBtn.text = "▼ Expand"
                        } else {
                            expandableContent.visibility = android.view.View.VISIBLE
                            toggleBtn.text = "▲ Collapse"
                        }
                    }
                    7 -> {
                        val a = target as PairingActivity
                        val tv2 = payload as DiscoveredTv
                        
                        // The discovered host is shown in the IP field before a PIN is requested
                        // for that host and port.
                        a.etTvIp.setText(tv2.host)
                        a.requestPin(tv2.port, tv2.host)
                    }
                    8 -> {
                        val adapter = target as app.remote.adapter.BackgroundAppAdapter
                        val item = payload as BackgroundAppInfo
                        adapter.onToggle(item)
                    }
                    9 -> {
                        val panel = target as app.catalog.ui.StreamPanel
                        val p = payload as app.catalog.WatchProviderItem
                        
                        val ctx = panel.context
                        val app = ctx.applicationContext as? RemoteApp
                        // Paired apps ask where to open the provider. An unpaired app opens the
                        // stream directly, and so does a context that is not a RemoteApp, because
                        // the safe-call chain treats a missing app as unpaired.
                        if (app?.authStore?.isPaired == true) {
                            android.app.AlertDialog.Builder(ctx)
                                .setTitle("Watch on ${p.name}")
                                .setMessage("Launch '${panel.movie.title}' on your TV or view on phone?")
                                .setPositiveButton("📺 Launch on TV", ProviderDialogClickListener(panel, p, 0))
                                .setNegativeButton("📱 Open on Phone", ProviderDialogClickListener(panel, p, 1))
                                .setNeutralButton("Cancel", null)
                                .show()
                        } else {
                            panel.openStream(p)
                        }
                    }
                    10 -> {
                        val adapter = target as app.ui.media.EpisodeListAdapter
                        val episode = payload as app.catalog.EpisodeItem
                        val old = adapter.payload
                        // Don't update if the same episode is clicked
                        if (old != episode.id) {
                            adapter.payload = episode.id
                            adapter.notifyDataSetChanged()
                            adapter.onItemClick(episode)
                        }
                    }
                    11 -> {
                        val adapter = target as app.ui.media.MovieStreamAdapter
                        val movie = payload as app.catalog.MovieItem
                        adapter.onItemClick(movie)
                    }
                    12 -> {
                        val overlay = target as app.ui2.CleanupOverlay
                        val d = payload as android.app.AlertDialog
                        
                        (overlay.bounds as Function0<*>).invoke()
                        Toast.makeText(overlay.context as android.app.Activity, "↺ Restoring stock TV packages & defaults...", Toast.LENGTH_SHORT).show()
                        d.dismiss()
                    }
                    13 -> {
                        val d = target as android.app.Dialog
                        val repo = payload as app.tvinput.InputRepository
        
                        // The dialog closes first, and the inputs command runs on the IO
                        // dispatcher in the repository's scope, so the toast appears without
                        // waiting for the command.
                        d.dismiss()
                        repo.scope.launch(Dispatchers.IO) {
                            app.tvinput.OpenInputs(repo).execute()
                        }
                        Toast.makeText(repo.context, "Opening Inputs menu on TV...", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // Any kind not matched above, including values above 13 or below 0, falls
                        // here and expects a plugin list controller and an EditText.
                        val listController = target as app.plugins.PluginListController
                        val etInput = payload as android.widget.EditText
                        val ctx = listController.context
                        val cb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        // Only the first clip item's text is used. A missing clipboard service, an
                        // empty clip or a non-text item gives null.
                        val clip = cb?.primaryClip?.let { if (it.itemCount > 0) it.getItemAt(0).text?.toString() else null }
                        // Blank text counts as empty; otherwise the text is trimmed of surrounding
                        // whitespace before it fills the field.
                        if (!clip.isNullOrBlank()) {
                            etInput.setText(clip.trim())
                            Toast.makeText(ctx, "Pasted link from clipboard", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(ctx, "Clipboard is empty", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
