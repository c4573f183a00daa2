/*
 * Keeps a domain list filtered as the user types. Each text change stores the trimmed query in a
 * shared box and re-renders the rows with the other shared sort and filter boxes, so the caller
 * and later renders see the same state.
 */
package app.remote.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

class SearchTextWatcher(
    private val container: LinearLayout,
    private val summary: TextView,
    private val activity: MainActivity,
    private val query: Ref.ObjectRef<Any?>,
    private val items: Ref.ObjectRef<Any?>,
    private val sortOrder: Ref.ObjectRef<Any?>,
    private val domainFilter: Ref.ObjectRef<Any?>,
    private val statusFilter: Ref.ObjectRef<Any?>,
    private val showBlockedOnly: Boolean,
) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {}

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence becomes an empty query, and trimming means leading or trailing spaces
        // never change the match.
        val q = charSequence?.toString()?.trim() ?: ""
        query.element = q
        MainActivity.renderDomainRows(
            container = container,
            summary = summary,
            activity = activity,
            items = items,
            query = query,
            sortOrder = sortOrder,
            domainFilter = domainFilter,
            statusFilter = statusFilter,
            showBlockedOnly = showBlockedOnly,
        )
    }
}
