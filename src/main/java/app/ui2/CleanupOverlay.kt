package app.ui2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.catalog.ui.FilterActionClickListener
import app.dbupdate.DebloatSelection
import app.dbupdate.DeviceProfileResolver
import app.dbupdate.MatchResult
import app.dbupdate.ProfileDatabaseStore
import app.dbupdate.UpdateFlowTask
import app.remote.ui.ActionClickListener
import app.remote.ui.ActionClickListener2
import app.remote.ui.ClickDispatcher
import app.tv.remote.TvApiClient
import com.selmelin.remote.R
import com.selmelin.remote.model.TvInfo
import devicedb.ProfileMatchType
import java.text.DateFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * "Clean Your TV": matches the paired TV (its manufacturer, model, product and board, read from the
 * TV's info) to a profile of the TV profile database and lets the user pick which package categories
 * to disable. The picked packages go to [onDebloat] (the TV's CLEAN_YOUR_TV_DEBLOAT action); "Restore
 * all" runs [bounds].
 */
class CleanupOverlay(
    @JvmField val context: Context,
    @JvmField val location: ProfileDatabaseStore,
    @JvmField val tempLocation: DeviceProfileResolver,
    private val debloat: (Any) -> Any?,
    @JvmField val bounds: Function0<Unit>,
) {
    /** The TV's own description, once read; null until then (the matcher then uses nothing of the phone's). */
    @JvmField var titleView: TvInfo? = null

    fun onDebloat(packages: List<*>) {
        debloat(packages.map { it.toString() })
    }

    /** Opens the dialog, then reads the TV's info through [api] and matches it. */
    fun show(scope: CoroutineScope, api: TvApiClient) {
        val root = (context as Activity).layoutInflater.inflate(R.layout.dialog_clean_your_tv, null)
        val dialog = AlertDialog.Builder(context).setView(root).create()
        val status = root.findViewById<TextView>(R.id.clean_status)
        val tvLine = root.findViewById<TextView>(R.id.clean_manufacturer)
        val idLine = root.findViewById<TextView>(R.id.clean_model)
        val dbLine = root.findViewById<TextView>(R.id.clean_product)
        val dbSource = root.findViewById<TextView>(R.id.clean_board)
        val detail = root.findViewById<TextView>(R.id.clean_detail)
        val detailLayout = root.findViewById<LinearLayout>(R.id.clean_content)
        val progress = root.findViewById<ProgressBar>(R.id.clean_progress)
        val updateDb = root.findViewById<Button>(R.id.clean_update_db)
        val summary = root.findViewById<TextView>(R.id.clean_summary)
        val boxes = listOf(R.id.clean_cb_ads, R.id.clean_cb_telemetry, R.id.clean_cb_oem, R.id.clean_cb_launcher, R.id.clean_cb_voice, R.id.clean_cb_cast)
            .map { root.findViewById<CheckBox>(it) }
        val (b0, b1, b2, b3, b4) = boxes
        val b5 = boxes[5]
        val match = Ref.ObjectRef<Any?>()

        progress.visibility = View.GONE
        bindDatabaseStatus(dbLine, this, dbSource)
        for (box in boxes) box.setOnClickListener(FilterActionClickListener(match, summary, b0, b1, b2, b3, b4, b5))
        root.findViewById<ImageView>(R.id.clean_close).setOnClickListener(ActionClickListener(5, dialog))
        root.findViewById<Button>(R.id.clean_cancel).setOnClickListener(ActionClickListener(5, dialog))
        root.findViewById<Button>(R.id.clean_restore).setOnClickListener(ClickDispatcher(12, this, dialog))
        @Suppress("UNCHECKED_CAST")
        root.findViewById<Button>(R.id.clean_start).setOnClickListener(
            ActionClickListener2(match as Ref.ObjectRef<MatchResult>, this, dialog, b0, b1, b2, b3, b4, b5),
        )
        updateDb.setOnClickListener {
            updateDb.visibility = View.GONE
            progress.visibility = View.VISIBLE
            scope.launch {
                UpdateFlowTask(this@CleanupOverlay, updateDb, progress, match, dbLine, dbSource, tvLine, idLine, detail, detailLayout, status, summary, b0, b1, b2, b3, b4, b5).run()
            }
        }
        bindCleanReady(match, summary, b0, b1, b2, b3, b4, b5)
        dialog.show()

        scope.launch {
            val ip = api.authStore.getPairedTvIp()
            val info = if (ip.isNullOrBlank()) null else api.sendVideoQuality(api.authStore.getPairedTvPort(), ip).getOrNull()
            titleView = info
            if (info == null) {
                status.text = "Could not read the TV's model; the generic profile is used."
            }
            match.element = tempLocation.resolveDeviceProfile(info?.manufacturer ?: "", info?.model ?: "", info?.product ?: "", info?.board ?: "")
            bindTvInfo(this@CleanupOverlay, match, tvLine, idLine, detail, detailLayout, status)
            bindCleanReady(match, summary, b0, b1, b2, b3, b4, b5)
        }
    }

    companion object {
        private val CATEGORIES = listOf(
            "ads_and_recommendations", "telemetry_and_analytics", "oem_preloaded_bloat",
            "stock_launcher", "voice_assistant", "chromecast_and_cast",
        )

        /** The database's version and size, and when it was last checked for an update. */
        @JvmStatic
        fun bindDatabaseStatus(versionView: TextView, overlay: CleanupOverlay, sourceView: TextView) {
            val db = overlay.location.database
            versionView.text = "Profile database v${db.version} · ${db.totalModels} models"
            val checked = overlay.location.prefs.getLong("db_last_checked", 0L)
            sourceView.text = if (checked > 0) "Last checked " + DateFormat.getDateTimeInstance().format(Date(checked))
            else db.description
        }

        /** The TV and the profile it matched, with the profile's safety notes. */
        @JvmStatic
        fun bindTvInfo(overlay: CleanupOverlay, ref: Ref.ObjectRef<*>, tvLine: TextView, idLine: TextView, detail: TextView, detailLayout: LinearLayout, status: TextView) {
            val m = ref.element as? MatchResult ?: return
            tvLine.text = "TV: ${m.brand} ${m.model}"
            idLine.text = "Product: ${m.product.ifEmpty { "—" }} · Board: ${m.board.ifEmpty { "—" }}"
            val how = when (m.matchType) {
                ProfileMatchType.EXACT_MODEL -> "exact model"
                ProfileMatchType.SERIES_MATCH -> "same series"
                ProfileMatchType.BRAND_FALLBACK -> "brand only"
                else -> "generic"
            }
            status.text = "Profile: ${m.profile.displayName} ($how match)"
            detail.text = m.safetyNotes.joinToString("\n") { "⚠ $it" }
            detail.visibility = if (m.safetyNotes.isEmpty()) View.GONE else View.VISIBLE
            detailLayout.visibility = View.VISIBLE
        }

        /** Counts per category on the boxes, and what a clean would disable now. */
        @JvmStatic
        fun bindCleanReady(ref: Ref.ObjectRef<*>, summary: TextView, b0: CheckBox, b1: CheckBox, b2: CheckBox, b3: CheckBox, b4: CheckBox, b5: CheckBox) {
            val m = ref.element as? MatchResult
            if (m == null) {
                summary.text = "Reading the TV model…"
                return
            }
            listOf(b0, b1, b2, b3, b4, b5).forEachIndexed { i, box ->
                val base = (box.tag as? String) ?: box.text.toString().also { box.tag = it }
                box.text = "$base (${(m.packagesByCategory[CATEGORIES[i]] as? List<*>)?.size ?: 0})"
            }
            val pkgs = m.collectPackages(readSelections(b0, b1, b2, b3, b4, b5))
            summary.text = if (pkgs.isEmpty()) "Nothing selected" else "${pkgs.size} package(s) will be disabled: " + pkgs.joinToString(", ")
        }

        /** Boxes 0-3 disable a category; boxes 4 and 5 keep the voice assistant and casting. */
        @JvmStatic
        fun readSelections(b0: CheckBox, b1: CheckBox, b2: CheckBox, b3: CheckBox, b4: CheckBox, b5: CheckBox): DebloatSelection {
            val s = DebloatSelection()
            s.disableAds = b0.isChecked
            s.disableTelemetry = b1.isChecked
            s.disableOemBloat = b2.isChecked
            s.disableStockLauncher = b3.isChecked
            s.keepVoiceAssistant = b4.isChecked
            s.keepChromecast = b5.isChecked
            return s
        }
    }
}
