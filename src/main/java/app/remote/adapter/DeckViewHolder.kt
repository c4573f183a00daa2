package app.remote.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.R
import com.selmelin.remote.model.DeckPanelItem

/** One section row of the deck reorder list (item_rearrange_section). */
class DeckViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val dragHandle: Button = view.findViewById(R.id.btn_section_drag)
    @JvmField val iconText: TextView = view.findViewById(R.id.tv_section_icon)
    @JvmField val nameText: TextView = view.findViewById(R.id.tv_section_name)
    @JvmField val stateText: TextView = view.findViewById(R.id.tv_section_count)
    @JvmField val upButton: Button = view.findViewById(R.id.btn_section_up)
    @JvmField val downButton: Button = view.findViewById(R.id.btn_section_down)

    fun bind(item: DeckPanelItem) {
        iconText.text = item.iconEmoji
        nameText.text = item.title
        bindVisibility(item)
    }

    /** A hidden section is dimmed and says so; a tap on the row flips it. */
    fun bindVisibility(item: DeckPanelItem) {
        itemView.alpha = if (item.isHidden) 0.45f else 1f
        stateText.text = if (item.isHidden) "Hidden \u2022 tap to show" else item.description
    }
}
