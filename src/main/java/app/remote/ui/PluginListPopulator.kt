/*
 * Fills a popup list with one clickable row per stream provider plugin returned by startDiscovery.
 * Each row shows the name with a PLUGIN badge, a one-line description and an active marker. The
 * row whose id equals the activity's filterValue gets the active background and a green check.
 * Clicks go to ClickActionListener with code 8 and the popup. When no provider is found, the host
 * view is hidden and the show-all link appears instead.
 */
package app.remote.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R

suspend fun populatePluginList(
    activity: MainActivity,
    host: View,
    showAllLink: TextView?,
    parentLayout: LinearLayout,
    density: Float,
    dialog: PopupWindow
) {
    // Nothing is shown when the plugin list could not be loaded
    val plugins = activity.remoteApp.apiClient.startDiscovery().getOrNull() ?: return
    // Only plugins flagged as stream providers get rows, and all others in the result are dropped.
    val streamProviders = plugins
        .filter { it.isStreamProvider }

    val hasPlugins = streamProviders.isNotEmpty()

    // For example, if discovery returns three plugins and none is a stream provider, no rows are
    // added and only the link is visible.
    if (!hasPlugins) {
        host.visibility = View.GONE
        showAllLink?.visibility = View.VISIBLE
    } else {
        showAllLink?.visibility = View.GONE
        // The host is shown only with two or more providers. With exactly one, its row is still
        // added but the host stays hidden.
        host.visibility = if (streamProviders.size > 1) View.VISIBLE else View.GONE

        for (p in streamProviders) {
            val row = LinearLayout(activity).apply {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Sizes are dp values multiplied by density and truncated by toInt. For example, 4
                // dp at density 2.75 gives 11 px.
                lp.bottomMargin = (4 * density).toInt()
                layoutParams = lp
                setBackgroundResource(
                    if (activity.filterValue == p.id) R.drawable.bg_quick_nav_active
                    else R.drawable.bg_quick_nav_btn
                )
                this.orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(
                    (10 * density).toInt(),
                    (7 * density).toInt(),
                    (10 * density).toInt(),
                    (7 * density).toInt()
                )
                isClickable = true
                isFocusable = true
            }

            val col = LinearLayout(activity).apply {
                // Zero width with weight 1 makes the text column take all the space left after the
                // status marker, so long names don't push the marker out.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                orientation = LinearLayout.VERTICAL
            }
            val nameRow = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }

            nameRow.addView(
                TextView(activity).apply {
                    text = "⚡ ${p.name}"
                    setTextColor(activity.getColor(2131034895))
                    textSize = 11.5f
                    setTypeface(typeface, Typeface.BOLD)
                }
            )

            // PLUGIN badge
            nameRow.addView(
                TextView(activity).apply {
                    text = "PLUGIN"
                    setTextColor(activity.getColor(R.color.green))
                    textSize = 8f
                    setTypeface(typeface, Typeface.BOLD)
                    setBackgroundResource(R.drawable.bg_badge_plugin)
                    setPadding(
                        (5 * density).toInt(), (2 * density).toInt(),
                        (5 * density).toInt(), (2 * density).toInt()
                    )
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.marginStart = (6 * density).toInt() }
                }
            )
            col.addView(nameRow)
            col.addView(
                TextView(activity).apply {
                    // A blank or empty description falls back to the generic community label.
                    text = p.description.ifBlank { "Community stream provider" }
                    setTextColor(activity.getColor(2131034896))
                    textSize = 9.5f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
            )
            row.addView(col)

            row.addView(
                TextView(activity).apply {
                    // The active state is read from filterValue once, when the row is built, so
                    // the marker and colour stay as built until the list is rebuilt.
                    text = if (activity.filterValue == p.id) "✓ ACTIVE" else "○"
                    setTextColor(
                        activity.getColor(if (activity.filterValue == p.id) R.color.green else 2131034894)
                    )
                    textSize = 10.5f
                    setTypeface(typeface, Typeface.BOLD)
                }
            )

            row.setOnClickListener(ClickActionListener(activity, p, dialog, 8))
            parentLayout.addView(row)
        }
    }
}
