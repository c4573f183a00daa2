/*
 * Routes a click on one of four filter buttons to MainActivity.updateFilter. Every click passes
 * the same state, and mode chooses only the filter name: 0 gives ALL, 1 BLOCKED, 2 ALLOWED and any
 * other value INBUILT. The Ref.ObjectRef arguments are shared mutable holders, not copies. So
 * updateFilter works on whatever the current filter, display items, report, rules, search query
 * and loader hold at click time.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Click actions for handling the filters.
 */
class FilterClickListener(
    val activity: MainActivity,
    val currentFilter: Ref.ObjectRef<String>,
    allButton: Button,
    blockedButton: Button,
    allowedButton: Button,
    inbuiltButton: Button,
    currentDisplayItems: Ref.ObjectRef<*>,
    lastReport: Ref.ObjectRef<*>,
    cachedRules: Ref.ObjectRef<*>,
    filterLayout: LinearLayout,
    countText: TextView,
    currentSearchQuery: Ref.ObjectRef<String?>,
    showAll: Boolean,
    loadDataImpl: Ref.ObjectRef<*>,
    mode: Int
) : View.OnClickListener {
    /**
     * All four buttons are kept, not just the one clicked, so updateFilter receives the whole
     * button group on every click.
     */
    val allButton: Button
    val blockedButton: Button
    val allowedButton: Button
    val inbuiltButton: Button
    val currentDisplayItems: Ref.ObjectRef<*>
    val lastReport: Ref.ObjectRef<*>
    val cachedRules: Ref.ObjectRef<*>
    val filterLayout: LinearLayout
    val countText: TextView
    val currentSearchQuery: Ref.ObjectRef<String?>
    val showAll: Boolean
    val loadDataImpl: Ref.ObjectRef<*>
    val mode: Int // Selects which filter the click applies.

    init {
        this.allButton = allButton
        this.blockedButton = blockedButton
        this.allowedButton = allowedButton
        this.inbuiltButton = inbuiltButton
        this.currentDisplayItems = currentDisplayItems
        this.lastReport = lastReport
        this.cachedRules = cachedRules
        this.filterLayout = filterLayout
        this.countText = countText
        this.currentSearchQuery = currentSearchQuery
        this.showAll = showAll
        this.loadDataImpl = loadDataImpl
        this.mode = mode
    }

    override fun onClick(view: View) {
        // Each branch gives click feedback and then calls updateFilter with identical arguments
        // except the final filter name.
        when (mode) {
            0 -> {
                activity.performClickFeedback()
                MainActivity.updateFilter(currentFilter, allButton, blockedButton, allowedButton, inbuiltButton, currentDisplayItems, lastReport, cachedRules, activity, filterLayout, countText, currentSearchQuery, showAll, loadDataImpl, "ALL")
            }
            1 -> {
                activity.performClickFeedback()
                MainActivity.updateFilter(currentFilter, allButton, blockedButton, allowedButton, inbuiltButton, currentDisplayItems, lastReport, cachedRules, activity, filterLayout, countText, currentSearchQuery, showAll, loadDataImpl, "BLOCKED")
            }
            2 -> {
                activity.performClickFeedback()
                MainActivity.updateFilter(currentFilter, allButton, blockedButton, allowedButton, inbuiltButton, currentDisplayItems, lastReport, cachedRules, activity, filterLayout, countText, currentSearchQuery, showAll, loadDataImpl, "ALLOWED")
            }
            else -> {
                activity.performClickFeedback()
                MainActivity.updateFilter(currentFilter, allButton, blockedButton, allowedButton, inbuiltButton, currentDisplayItems, lastReport, cachedRules, activity, filterLayout, countText, currentSearchQuery, showAll, loadDataImpl, "INBUILT")
            }
        }
    }
}
